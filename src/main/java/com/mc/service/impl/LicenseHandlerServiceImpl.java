package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.dao.master.UserMapper;
import com.mc.service.LicenseHandlerService;
import com.mc.service.SystemConfigService;
import com.mc.utils.DateUtils;
import com.mc.utils.HardwareUtil;
import com.mc.utils.RSAUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class LicenseHandlerServiceImpl implements LicenseHandlerService {

    private static final Logger log = LoggerFactory.getLogger(LicenseHandlerServiceImpl.class);
    private final Long ONE_DAYS = 1000 * 60 * 60 * 24L;
    private final Long NINETY_DAYS = 90L;

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private SystemConfigService systemConfigService;

    @Override
    public void calculateRemainLicenseDays() {
        if(systemConfigService.isNotPersonVersion()) {
            Date expireDate = null;
            String licensePath = getLicensePath();
            File licenseFile = new File(licensePath, "sqlynx.license");
            if (licenseFile.exists()) {
                try {
                    byte[] bytes = Files.readAllBytes(Paths.get(licenseFile.toURI()));
                    String licenseString = new String(bytes, StandardCharsets.UTF_8);
                    byte[] base642Byte = RSAUtil.base642Byte(licenseString);
                    PublicKey publicKey = RSAUtil.string2PublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2IdPGm3ESq+O5PyBUDOt5Dr8ls4a1QJn\n" +
                            "s7iQxXoBp+42ALlRG83mQRiX/M+mIjjfzMLt20zhX292ddsPswaxZahIGHlBdbivByiNdZVRMrgJ\n" +
                            "FF7uUmHvoAkprpGlF5pWw+p+hQFDm8pwsX5NE26XK0tPvEcb75bKh9iDdjbqYmqT0pdMoH00sSA7\n" +
                            "1xx5TpHZdMQpoSh4Df1mYQ1m7ow8yobZTZyHIGEs308oAr90PNCVGoG6WxV/R7Zno/k2AZLP9Ly8\n" +
                            "UEXgs3yvqkuj9Yq1E+sBiPrFPkbyuyw4RC56NeVkLVoddJMWm5VhQm7nvtYGSPxjp/l5nLgNBBCw\n" +
                            "VQKlAwIDAQAB");
                    String license = new String(RSAUtil.publicDecrypt(base642Byte, publicKey));
                    JSONObject jsonObject = JSONObject.parseObject(license);
                    String machineCode = jsonObject.getString("machineCode");
                    Integer licenseType = jsonObject.getInteger("licenseType");
                    if (licenseType.equals(1)) {
                        if (this.geneGeneratingMachineCode().equals(machineCode)) {
                            String expireTime = jsonObject.getString("expireTime");
                            // 将时间字符串转化为日期
                            expireDate = DateUtils.COMMON_FULL.getTextDate(expireTime);
                        }
                    } else {
                        String expireTime = jsonObject.getString("expireTime");
                        // 将时间字符串转化为日期
                        expireDate = DateUtils.COMMON_FULL.getTextDate(expireTime);
                    }
                } catch (Exception e) {
                    log.error("calculateRemainLicenseDays error, errorMessage: ", e);
                }
            }

            Long timeNow = new Date().getTime();
            if (expireDate != null) {
                Long expire = expireDate.getTime();
                ConfigHandler.DAYS_REMAIN = ((Long) ((expire - timeNow) / ONE_DAYS)).intValue();
            } else {
                Map<String, Object> mapData = this.userMapper.findByName("sqlynx");
                Long longTimeValue = ((Long) mapData.get("createTime"));
                if (longTimeValue != null) {
                    ConfigHandler.DAYS_REMAIN = ((Long) (NINETY_DAYS - (timeNow - longTimeValue) / ONE_DAYS)).intValue();
                }
            }
        }
    }

    @Override
    public String geneGeneratingMachineCode() {
        String cpuId = HardwareUtil.getCPUId();
        String localMac = HardwareUtil.getLocalMac();
        return DigestUtils.sha256Hex(cpuId + "-" + localMac);
    }

    @Override
    public Object uploadLicense(MultipartFile file) throws Exception {
        String licensePath = this.getLicensePath();
        File licenseDir = new File(licensePath);
        if (!licenseDir.exists()) {
            licenseDir.mkdirs();
        }
        File licenseFile = new File(licensePath, "sqlynx.license");
        if (licenseFile.exists()) {
            String dateText = DateUtils.COMMON.getDateText(new Date(licenseFile.lastModified()));
            licenseFile.renameTo(new File(licensePath, "sqlynx-" + dateText + ".license"));
        }
        file.transferTo(licenseFile);
        return 1;
    }

    private String getLicensePath() {
        String licensePath = System.getProperty("user.home") + File.separator + ".sqlstudio" + File.separator + "license";
        return licensePath;
    }
}
