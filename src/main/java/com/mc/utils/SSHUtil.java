/*
 * Opens SSH sessions, by private key or by password, and sets up local port forwarding from a
 * local port through the SSH server to a database host and port. generateLocalPort picks a free
 * local port by probing random ports on 127.0.0.1. The shared sshMap ties each JDBC Connection to
 * its Session, so disconnectByConnection can tear the tunnel down when that connection is
 * finished.
 */
package com.mc.utils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 提供创建本地SSH的端口绑定关系的工具类
 */
public class SSHUtil {
    private static final Logger log = LoggerFactory.getLogger(SSHUtil.class);
    /**
     * Concurrent map because sessions can be added and removed from several threads; keyed by
     * Connection identity and equality.
     */
    public static Map<Connection, Session> sshMap = new ConcurrentHashMap<>();

    public static void disconnectByConnection(Connection connection) {
        if (connection != null) {
            // Removing before disconnecting means a second call for the same connection finds
            // nothing and does nothing.
            Session session = sshMap.remove(connection);
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
    }

    public static Session createSSHByPrivateKey(String sshPrivateKey, String phrase,
                                                String sshUser, String sshServer, int sshPort,
                                                int localPort, String sqlServer, int sqlPort) throws Exception {
        boolean isSshConnected = false;
        Session session = null;
        try {
            JSch jSch = new JSch();
            String knownHosts = System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts";
            // The known_hosts file is read from the user's ~/.ssh directory, e.g.
            // /home/u/.ssh/known_hosts on Unix-like systems.
            jSch.setKnownHosts(knownHosts);
            jSch.addIdentity(sshPrivateKey, phrase);
            session = jSch.getSession(sshUser, sshServer, sshPort);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect();
            isSshConnected = session.isConnected();
            if (isSshConnected) {
                session.setPortForwardingL(localPort, sqlServer, sqlPort);
            }
        } catch (JSchException e) {
            log.error("createSSHByPrivateKey --> ", e);
            throw e;
        }
        // A null return means connect completed without an open session, so no forwarding was set
        // up.
        return isSshConnected ? session : null;
    }

    public static Session createSSHByPassword(String password,
                                              String sshUser, String sshServer, int sshPort,
                                              int localPort, String sqlServer, int sqlPort) throws Exception {
        boolean isSshConnected = false;
        Session session = null;
        try {
            JSch jSch = new JSch();
            session = jSch.getSession(sshUser, sshServer, sshPort);
            session.setPassword(password);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect();
            isSshConnected = session.isConnected();
            if (isSshConnected) {
                session.setPortForwardingL(localPort, sqlServer, sqlPort);
            }
        } catch (Exception e) {
            log.error("createSSHByPassword --> ", e);
            throw e;
        }
        return isSshConnected ? session : null;
    }

    /**
     * Synchronized so concurrent callers probe one at a time; it retries random ports every 10 ms
     * until one has no listener, and an interrupt during the sleep is ignored.
     */
    public static synchronized int generateLocalPort() {
        int randomPort = getRandomPort();
        while (isPortUsing(randomPort)) {
            randomPort = getRandomPort();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        return randomPort;
    }

    public static int getRandomPort() {
        // 端口范围 1024 ~ 49151
        return (int) (Math.random() * 48128 + 1024);
    }

    public static boolean isPortUsing(int port) {
        boolean flag = false;
        Socket socket = null;
        try {
            InetAddress theAddress = InetAddress.getByName("127.0.0.1");
            // A successful TCP connect means something is listening, so the port counts as used; a
            // refused connection or any other failure leaves the result false.
            socket = new Socket(theAddress, port);
            flag = true;
        } catch (Exception e) {
        } finally {
            if (socket != null) {
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return flag;
    }

    public static void main(String[] args) {
        log.info("随机生成端口1 {}", generateLocalPort());
        log.info("随机生成端口2 {}", generateLocalPort());
    }
}
