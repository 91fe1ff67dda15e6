/*
 * Gateway stand-in: the wallet service, a billing service, so a plain stand-in (/wallet/trade/...).
 * It checks each request's signature, keeps accounts with their balance and pay password, answers
 * the balance it holds, asks for the pay password on a balance payment, and answers every payment
 * unpaid. Only a test may set it to paid (paid = true).
 */
package gateway;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Wallet {

    /** The key the app signs wallet requests with. */
    private static final String SIGN_KEY = "key=1234567890";

    /** Whether payments go through; the stand-in of a billing service answers unpaid. */
    public volatile boolean paid;

    private final String walletKey;
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();

    Wallet(String walletKey) {
        this.walletKey = walletKey;
    }

    public synchronized Map<String, Object> account(String customerId) {
        Map<String, Object> account = accounts.get(customerId);
        if (account == null) {
            account = new HashMap<>();
            account.put("balance", 10000L);
            accounts.put(customerId, account);
        }
        return account;
    }

    /** Handles /wallet/trade{path} with its form; returns the reply, or null for an unknown path. */
    synchronized Map<String, Object> handle(String path, Map<String, String> form) {
        if (!signed(form)) {
            return result("sign_error", "签名错误");
        }
        Map<String, Object> account = account(String.valueOf(form.getOrDefault("customerId", form.get("custId"))));
        switch (path) {
            case "/unifieduser/unifiedUserAccountImprove":
                account.put("name", form.get("custName"));
                return result("0", "成功");
            case "/account/queryBalance":
                Map<String, Object> detail = new HashMap<>();
                detail.put("balance", String.format("%.2f", ((Long) account.get("balance")) / 100.0));
                Map<String, Object> balance = result("0", "成功");
                balance.put("details", Collections.singletonList(detail));
                return balance;
            case "/account/setingPayPwd":
                String pwd = decrypt(form.get("pwd"));
                if (pwd == null || !pwd.equals(decrypt(form.get("pwdagain")))) {
                    return result("1", "两次输入的密码不一致");
                }
                account.put("payPwd", pwd);
                Map<String, Object> set = result("0", "设置成功");
                set.put("payToken", UUID.randomUUID().toString());
                return set;
            case "/pay/transfernosecretbalance":
                return result("88888", "请输入支付密码");
            case "/pay/transferbalance":
                if (account.get("payPwd") == null || !account.get("payPwd").equals(decrypt(form.get("payPwd")))) {
                    return result("1", "支付密码错误");
                }
                if (!paid) {
                    return result("2", "支付未完成");
                }
                long fee = Long.parseLong(form.getOrDefault("totalFee", "0"));
                account.put("balance", (Long) account.get("balance") - fee);
                Map<String, Object> done = result("0", "支付成功");
                done.put("tradeNo", UUID.randomUUID().toString().replace("-", ""));
                done.put("payToken", UUID.randomUUID().toString());
                return done;
            default:
                return null;
        }
    }

    private static Map<String, Object> result(String code, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("errorCode", code);
        result.put("errorMessage", message);
        return result;
    }

    /** The app signs the sorted non-blank fields, "k=v&...&key=…", with MD5. */
    private static boolean signed(Map<String, String> form) {
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(form.get(key)).append('&');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(SIGN_KEY).toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(form.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Pay passwords come DES/ECB encrypted with the wallet key, as upper-case hex. */
    private String decrypt(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(walletKey.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
