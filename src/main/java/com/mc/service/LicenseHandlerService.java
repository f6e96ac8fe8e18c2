package com.mc.service;

import org.springframework.web.multipart.MultipartFile;

/**
 * 授权服务
 */
public interface LicenseHandlerService {
    /**
     * 计算剩余的授权天数
     */
    void calculateRemainLicenseDays();

    /**
     * 当前机器码获取
     *
     * @return 机器码
     */
    String geneGeneratingMachineCode();

    /**
     * 上传新的授权文件
     *
     * @param licenseFile 授权文件
     */
    Object uploadLicense(MultipartFile licenseFile) throws Exception;

}
