// An in-memory MongoDB server (de.bwaldvogel:mongo-java-server, a test dependency) on 127.0.0.1, for trying the
// mongodb data source by hand without a real MongoDB. Its data is lost when it stops. Argument: the port (27017).
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStub {
    public static void main(String[] args) throws InterruptedException {
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        Thread.currentThread().join();
    }
}
