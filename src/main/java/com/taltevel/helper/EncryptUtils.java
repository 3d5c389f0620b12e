/*
 * Produces two kinds of request signature. One encrypts the given text with a public key and
 * Base64-encodes the result. The other takes the MD5 of the map's key=value pairs, sorted by name
 * with a fixed key entry added, and returns it as lowercase hex.
 */
package com.taltevel.helper;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taltevel.helper.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EncryptUtils {

	/**
	 * 利用公钥进行加密
	 * @param publicKeyData
	 * @param price 加密前原数据
	 * @return
	 */
	public static String getSign(String publicKeyData, String price) {
		// An empty key throws at once; any failure during encryption instead returns an empty
		// string.
		if (TextUtils.isEmpty(publicKeyData)){
			throw new IllegalArgumentException("publicKey is empty, please check ok_config.cfg !");
		}
		String signString = "";
		try {
			RSAEncrypt encrypt = new RSAEncrypt();
			encrypt.loadPublicKey(publicKeyData);
			// getBytes uses the platform default charset.
			byte[] result = encrypt.encrypt(encrypt.getPublicKey(), price.getBytes());
			// NO_WRAP keeps the Base64 output on one line with no trailing newline.
			signString = new String(Base64.encode(result, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("LK_Platform","sign:"+signString);
		return signString;
	}
	
	/**
	 * 16进制表示的字符
	 * */ 
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/**
	 * map中的值进行签名
	 * @return md5签名
	 * */ 
	public static String getSign(Map<String, String> mp) {
		// Copied so that adding the key entry leaves the caller's map unchanged; a caller entry
		// named "key" is overwritten.
		Map<String, Object> paySignMap = new HashMap<String, Object>();
		paySignMap.putAll(mp);
		// 添加秘钥，参与签名
		paySignMap.put("key", "YOUR_SIGN_KEY");	
		
		Set<String> keySet = paySignMap.keySet();
		List<String> arrayList = new ArrayList<String>(keySet);
		// Natural String order, so uppercase names sort before lowercase ones. For example, {b=2,
		// a=1} becomes "a=1&b=2&key=" followed by the key value.
		Collections.sort(arrayList);
		// 签名
		StringBuffer strBuffer = new StringBuffer();
		int i = 0 ;
		for(String key : arrayList){
			Object obj = paySignMap.get(key);
			Logger.d("key键---值="+key+":"+("key".equals(key) ? "***" : obj));
			strBuffer.append(key).append("=");
			try {
				strBuffer.append(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No '&' is appended after the last pair.
			if(i == arrayList.size()-1){
			}else{
				strBuffer.append("&");
			}
			i++;
		}
		String reqParams = strBuffer.toString();
		// The key value is masked in the log.
		Logger.d("sign reqParams="+reqParams.replace("key=" + paySignMap.get("key"), "key=***"));
		return getHash(reqParams);
	}
	
	/**
	 * MD5加密，产生16进制字符串
	 * @param reqParams 参数键值对集合
	 * */ 
	private static String getHash(String reqParams){
		try{
			MessageDigest messageDigest =MessageDigest.getInstance("MD5");
	        messageDigest.update(reqParams.getBytes());
	        return toHexString(messageDigest.digest());
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			return reqParams;
		}
	}
    /**
     * 将字节数组转为16进制字符串
     * */ 
	private static String toHexString(byte[] bytes){
        // Each byte yields two hex characters, so a 16-byte MD5 digest gives 32.
        StringBuilder stringBuilder =new StringBuilder(2 * bytes.length);
        for(int i = 0; i < bytes.length; i++){
        	//高四位
            stringBuilder.append(HEX_DIGITS[(bytes[i] & 0xf0) >>>4]);
             //低四位
            stringBuilder.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return stringBuilder.toString();
	}
}
