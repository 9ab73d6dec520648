/*
 * Turns bytes into lowercase hexadecimal, two characters per byte, and computes a digest of bytes
 * or of a string (MD5) by name through MessageDigest, returning the digest as hex.
 */
package com.syvonix.lib.applet.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要计算及十六进制转换
 */
public class HexDigestUtils {

    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 将单个字节转换为两位十六进制字符串
     */
    public static String byteToHex(byte bByte) {
        int iRet = bByte;
        if (iRet < 0) {
            // Java bytes are signed, so negative values are shifted into 0..255. Example: -1
            // becomes 255, which gives "f" + "f" = "ff".
            iRet += 256;
        }
        // The high nibble and low nibble index HEX_DIGITS. Example: 0x4A is 74, so 74 / 16 = 4 and
        // 74 % 16 = 10, giving "4a".
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return HEX_DIGITS[iD1] + HEX_DIGITS[iD2];
    }

    public static String md5(String originStr ){
        byte[] data = originStr.getBytes();
        return digest(data, "MD5");
    }

    /**
     * 转换字节数组为十六进制字符串
     *
     * @param data 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, 0, data.length);
    }

    /**
     * 转换字节数组为十六进制字符串
     *
     * @param data   字节数组
     * @param offset 偏移量
     * @param length 长度
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // offset + length must not exceed data.length, or indexing throws. A length of 0 returns
        // "".
        for (int i = offset; i < offset + length; i++) {
            sb.append(byteToHex(data[i]));
        }
        return sb.toString();
    }

    public static String digest(byte[] data, String algoType){
        String descStr = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algoType);
            if (digest != null) {
                digest.update(data);
                byte[] digestBytes = digest.digest();
                descStr = bytesToHex(digestBytes);
            }
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        // Null when the algorithm name is not supported; the NoSuchAlgorithmException is only
        // logged.
        return descStr;
    }



}
