/*
 * Gateway stand-in: accounts. SMS codes are recorded per phone (a test reads them here, as a phone
 * would get them); registration adds a user who signs in with the phone, and a password reset sets
 * a user's password; both need the phone's latest code. Users' feedback is kept, and the app's
 * download link is handed out as a QR image. It names the newest app version, and refuses a
 * device's wake-up with a forced logout when asked.
 */
package gateway;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Accounts {

    /** The latest SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Feedback as sent, newest last. */
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** The newest version of the app that the server offers. */
    public final Map<String, Object> version = new ConcurrentHashMap<>();
    /** Users whose next wake-up is refused with a forced logout (another device signed in). */
    public final Set<String> forcedOut = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private String downloadCodeUrl;

    Accounts(GatewayServer gateway) {
        gateway.openRoute("POST /app/v1/common/smsvcode/{}/type/{}", r -> {
            smsCodes.put(r.pathParams.get(0), String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        gateway.command("newUserRegister", r -> {
            String phone = String.valueOf(r.bodyMap().get("usermob"));
            checkCode(phone, r.bodyMap().get("vCode"));
            synchronized (gateway.users) {
                for (Map<String, Object> user : gateway.users.values()) {
                    if (phone.equals(user.get("phone"))) {
                        throw new GatewayServer.Failure(400, "registered", "该手机号已注册");
                    }
                }
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", "u" + (1001 + gateway.users.size()));
                user.put("loginName", phone);
                user.put("password", r.bodyMap().get("password")); // md5(password + salt), as the app sends it
                user.put("realname", phone);
                user.put("phone", phone);
                gateway.users.put((String) user.get("userId"), user);
                return new LinkedHashMap<>();
            }
        });
        gateway.openRoute("POST /app/v1/pwd/resetPwd", r -> {
            String phone = String.valueOf(r.bodyMap().get("phone"));
            checkCode(phone, r.bodyMap().get("vcode"));
            for (Map<String, Object> user : gateway.users.values()) {
                if (phone.equals(user.get("phone"))) {
                    user.put("password", r.bodyMap().get("newPwd"));
                    return null;
                }
            }
            throw new GatewayServer.Failure(404, "no_user", "该手机号未注册");
        });
        gateway.route("GET /app/v1/logins/dlqrcode", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("qrCodeUrl", downloadCode(gateway));
            return data;
        });
        version.put("versionCode", 1);
        version.put("versionName", "1.0");
        version.put("desc", "");
        version.put("downloadUrl", gateway.baseUri() + "/files/eamp.apk");
        gateway.route("GET /app/v1/logins/version", r -> version);
        gateway.route("POST /app/v1/logins/awakenapp", r -> {
            if (forcedOut.remove(r.userId)) {
                throw new GatewayServer.Failure(400, "logout_force", "您的账号已在其他设备登录");
            }
            return null;
        });
        gateway.route("POST /app/v1/logins/feedbacksubmit", r -> {
            Map<String, Object> sent = new LinkedHashMap<>(r.bodyMap());
            sent.put("userId", r.userId);
            feedback.add(sent);
            return null;
        });
    }

    /** The app's download link as a QR image, kept among the files once made. */
    private synchronized String downloadCode(GatewayServer gateway) {
        if (downloadCodeUrl == null) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(gateway.baseUri() + "/download/app", BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 300; x++) {
                    for (int y = 0; y < 300; y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                downloadCodeUrl = (String) gateway.files.store("dlqrcode.png", png.toByteArray()).get("fileUrl");
            } catch (WriterException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return downloadCodeUrl;
    }

    private void checkCode(String phone, Object code) {
        if (code == null || !String.valueOf(code).equals(smsCodes.get(phone))) {
            throw new GatewayServer.Failure(400, "wrong_code", "验证码错误");
        }
        smsCodes.remove(phone);
    }

    /** A registered user's stored password: the md5 of the password and the app's salt, in hex. */
    static String registered(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((password + "MobileEMP").getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
