/*
 * Stand-in part of the app's server (see Server): the keys shared with the app, read from the app's
 * own settings file, and the crypto that mirrors net.cyneza.common.util.CryptoUtils.
 */
package net.cyneza.server;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values of src/main/res/values/config.xml (string resources aes_key_server, aes_key_web, sha256_key,
 * authorization, base_url); a missing file leaves them null.
 */
final class Settings {
    static final String CONFIG = "src/main/res/values/config.xml";
    private static final Pattern RES = Pattern.compile(
            "<(string|integer)\\s+name=\"([^\"]+)\"[^>]*>(.*?)</\\1>", Pattern.DOTALL);

    final String aesKeyServer;
    final String aesKeyWeb;
    final String sha256Key;
    final String authorization;
    final String baseUrl;

    Settings(File root) {
        Map<String, String> v = read(new File(root, CONFIG));
        aesKeyServer = v.get("aes_key_server");
        aesKeyWeb = v.get("aes_key_web");
        sha256Key = v.get("sha256_key");
        authorization = v.get("authorization");
        baseUrl = v.get("base_url");
    }

    boolean complete() {
        return aesKeyServer != null && aesKeyWeb != null && sha256Key != null && authorization != null;
    }

    /**
     * The port that base_url names, or the given default.
     */
    int port(int def) {
        try {
            int port = baseUrl == null ? -1 : URI.create(baseUrl).getPort();
            return port > 0 ? port : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    static Map<String, String> read(File file) {
        Map<String, String> map = new HashMap<>();
        if (!file.isFile()) return map;
        try {
            Matcher m = RES.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                String s = m.group(3).trim();
                if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
                s = s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                        .replace("&amp;", "&").replace("\\'", "'").replace("\\\"", "\"");
                map.put(m.group(2), s);
            }
        } catch (IOException e) {
            System.err.println("[server] cannot read " + file + ": " + e);
        }
        return map;
    }

    /**
     * AES/ECB/PKCS5Padding, key = UTF-8 bytes of the key string, standard Base64 text.
     */
    static String encrypt(String plain, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The reverse of encrypt; a '+' that came through as a space is put back.
     */
    static String decrypt(String text, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'));
        return new String(c.doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * Lowercase hex of SHA-256 of the UTF-8 bytes.
     */
    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(64);
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits an undecoded a=b&c=d string (the client params are joined without URL encoding).
     */
    static Map<String, String> pairs(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }
}
