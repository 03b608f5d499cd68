package ua.com.zalvolin.autoplus.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utils {

	/**
	 * Случайное неотрицательное число для подписи запросов к сервису штрафов
	 */
	public static Integer getRandom() {
		return new Random().nextInt(Integer.MAX_VALUE);
	}

	/**
	 * MD5 строки в виде 32 строчных шестнадцатеричных символов
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
