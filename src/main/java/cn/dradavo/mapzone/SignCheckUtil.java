/*
 * Compares the signing certificate of the running package with a fixed fingerprint. check() calls
 * getCertificateSHA1Fingerprint, which takes the first signer from PackageManager and parses it as
 * X.509. That method hashes the encoded certificate with the algorithm in type and formats the
 * bytes through byte2HexFormatted as colon-separated uppercase hex. check() then matches the
 * result against the stored SHA1 or MD5 string that type selects, and keeps the last value read in
 * cer.
 */
package cn.dradavo.mapzone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignCheckUtil {
    private static final String TAG = "sign";

    private String cer = null;
    /**
     * Chooses both the MessageDigest algorithm and which stored fingerprint check() compares with;
     * only "SHA1" and "MD5" can ever match.
     */
    private String type = "SHA1";

    private Context context;

    public SignCheckUtil(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    //正式签名
    private String sha1RealCer = "D8:B1:B7:F0:49:40:17:3E:ED:0A:64:13:44:1A:C8:7C:C4:3A:AF:93";
    private String md5RealCer = "45:66:39:1D:FA:31:4A:3C:82:71:9C:76:69:E6:0B:B9";


    /**
     * Hashes with whatever algorithm type holds, whatever the name says. Every exception is
     * caught, so a failed lookup, parse or digest returns "".
     */
    public String getCertificateSHA1Fingerprint() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            Signature[] signatures;

            // From API 29 up the SigningInfo API is read; older versions read the signatures field
            // requested with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT > 28) {
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packgeInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                signatures = packgeInfo.signatures;
            }

            //  获取证书
            byte[] cert = signatures[0].toByteArray();
            //  转换成输入流
            java.io.InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            MessageDigest md = MessageDigest.getInstance(type);
            // The digest covers the whole encoded certificate, not only its public key.
            byte[] publicKey = md.digest(c.getEncoded());
            String cerSha1 = byte2HexFormatted(publicKey);
            return cerSha1.trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String byte2HexFormatted(byte[] publicKey) {
        StringBuilder md5StrBuff = new StringBuilder(publicKey.length << 1);
        for (int i = 0; i < publicKey.length; i++) {
            // A negative byte gives eight digits, e.g. -81 gives "ffffffaf", cut below to "af"; 10
            // gives "a", padded to "0a". Each byte therefore ends as two uppercase digits.
            String temp = Integer.toHexString(publicKey[i]);
            int len = temp.length();
            if (len == 1) {
                temp = "0" + temp;
            }
            if (len > 2) {
                temp = temp.substring(len - 2, len);
            }
            md5StrBuff.append(temp.toUpperCase());
            if (i < publicKey.length - 1) {
                md5StrBuff.append(':');
            }
        }
        return md5StrBuff.toString();
    }

    public boolean check() {
        if (sha1RealCer == null && md5RealCer == null) {
            return false;
        } else {
            cer = getCertificateSHA1Fingerprint();
            // An empty result from a failed read never equals the stored strings, so any failure
            // makes check() return false.
            if (TextUtils.equals(type, "SHA1") && cer.equals(sha1RealCer)) {
                return true;
            } else if (TextUtils.equals(type, "MD5") && cer.equals(md5RealCer)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
