/*
 * Sends a user feedback email over authenticated SMTP with STARTTLS. The body is the user's text,
 * or placeholder text when that is empty. When asked, it also zips the app's log folder on
 * external storage and attaches the zip. The temporary zip is deleted afterwards, whether or not
 * sending worked. Two static helpers report the current network type and treat null, "" or "null"
 * strings as empty.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import cn.dradavo.mapzone.constances.Constances;

public class EmailUtils {

    /**
     * Gives the Session the account credentials it needs, because mail.smtp.auth is "true".
     */
    public class PassAuthenticator extends Authenticator {

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication("feedback@mail.example", "YOUR_MAIL_PASSWORD");
        }
    }

    /**
     * Returns true only when connect and sendMessage both finish without throwing. Any exception
     * in the try block, including one from zipping the logs, leaves flag false.
     */
    public boolean sendEmail(boolean isSendLog, String str) {
        InternetAddress from;
        InternetAddress to;
        boolean flag = false;
        Properties props = new Properties();
        props.put("mail.smtp.protocol", "smtp");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.host", "smtp.sina.com");
        props.put("mail.smtp.port", "25");
        // With STARTTLS both enabled and required, JavaMail fails the connection if the server on
        // port 25 cannot upgrade it to TLS.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        PassAuthenticator pa = new PassAuthenticator();
        Session session = Session.getInstance(props, pa);
        // Starts as the fixed feedback title. When logs are sent it is replaced by the zip file
        // name, and the cleanup step after the try block reuses it to build the path to delete.
        String subject = "用户问题反馈";

        try {
            from = new InternetAddress("feedback@mail.example", Constances.app_name + "问题收集邮箱");
            to = new InternetAddress("support@mail.example", Constances.app_name);

            // zipfile
            MimeBodyPart attachFileBodyPart = null;
            // Created on every call, but added to the multipart only when logs are sent.
            attachFileBodyPart = new MimeBodyPart();
            // 注意这里创建MimeMultipart方式
            MimeMultipart mp = new MimeMultipart("mixed");
            // For example null, "" and the literal "null" all become the placeholder, so the body
            // part always has text.
            if (stringIsNullOrEmpty(str)) {
                str = "没有填写反馈信息";
            }
            // begin msg content
            MimeBodyPart mbpContent = new MimeBodyPart();
            mbpContent.setContent(str, "text/html;charset=GBK");
            mp.addBodyPart(mbpContent);
            if (isSendLog) {

                // 日志目录，打包后作为附件
                final String logPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + Constances.app_name + "/日志/";
                // The name is the app name, then getTimeNow(), then ".zip", so each send writes a
                // new file in the app folder.
                subject = Constances.app_name + getTimeNow() + ".zip";

                // The zip is written into the app folder, beside the log directory, and the same
                // path is read back below as the attachment source.
                ZipUtils.zip(logPath, Environment.getExternalStorageDirectory().getPath() + "/"
                        + Constances.app_name + "/" + subject);

                FileDataSource fds = new FileDataSource(Environment.getExternalStorageDirectory()
                        .getPath() + "/" + Constances.app_name + "/" + subject); // 得到数据源
                attachFileBodyPart.setDataHandler(new DataHandler(fds)); // 得到附件
                attachFileBodyPart.setFileName(fds.getName()); // 得到文件名
                mp.addBodyPart(attachFileBodyPart);
            }
            MimeMessage msg = new MimeMessage(session);
            // 注意这里setContent方式
            msg.setContent(mp);
            msg.setSubject(subject + "(见附件)");
            msg.setFrom(from);
            msg.addRecipient(Message.RecipientType.TO, to);
            // saveChanges updates the message headers from the multipart content, so it must come
            // after every setter.
            msg.saveChanges();
            Transport transport = session.getTransport("smtp");
            try {
                transport.connect("smtp.sina.com", "feedback@mail.example", "YOUR_MAIL_PASSWORD");
                transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                // Closing in finally releases the connection even when sendMessage throws; the
                // outer catch then handles that exception.
                transport.close();
            }
            flag = true;
        } catch (Exception e) {
        }

        // Without logs the subject is the plain title, so this path normally names no file and
        // nothing is deleted. With logs the zip is removed whatever the send result.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + Constances.app_name + "/" + subject);
        if (file.exists()) {
            file.delete();
        }
        return flag;
    }

    private String getTimeNow() {
        // The underscore separates the date from the time, and the time has no colons, so the
        // result can be used in the zip file name.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_hhmmss");// 设置日期格式
        String timenow = df.format(new Date());// new Date()为获取当前系统时间
        return timenow;
    }

    /**
     * A static field shared by all callers. It holds the last value getNetType computed and starts
     * at 1.
     */
    static int netType = 1;// 网络类型 0：无网络 1：wifi 2:移动网络

    /**
     * Maps the active network to 0 when there is none, 1 for Wi-Fi and 2 for any other type, and
     * stores the result in netType before returning it.
     */
    public static int getNetType(Context context) {
        // 步骤1：获得网络类型
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();// 步骤2：获得网络是否连接
        if (cm == null || ni == null) {// 无网络
            netType = 0;
        } else {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                netType = 2;
            }
        }
        return netType;
    }

    public static boolean stringIsNullOrEmpty(String str) {
        return str == null || str.equals("") || str.equals("null");
    }
}
