/*
 * Checks LoginCAS against a local data server held in a temporary folder that knows one user,
 * "surveyor" with id 7. The first test logs in with a wrong password through the asynchronous call
 * and polls until its callback reports the password error. It then checks that an unissued token
 * does not fill a blank LoginInfo. The second test logs in synchronously and uploads a zip whose
 * name holds a space and an ampersand, once blocking and once through the listener, and expects
 * two stored files. tearDown stops the server and drops the saved settings.
 */
package cn.dradavo.mapzoneloginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvira.dradavo.utils.MapzoneConfigs;
import com.tornelor.standin.DataServerStandIn;
import com.tornelor.utils.DataServiceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import zenvetro.MzCASRequest;
import zenvetro.ZenveTro;
import zenvetro.ZenveTroListener;

/** The data service's login as the client speaks it: what the service refuses; and a file sent after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginCASTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned by each test and stopped in tearDown.
     */
    private DataServerStandIn server;

    @After
    public void tearDown() {
        server.stop();
        // Drops the settings so later tests start without this one's login settings.
        MapzoneConfigs.forget();
    }

    @Test
    public void aWrongPasswordAndAnUnissuedTokenAreRefused() throws Exception {
        server = new DataServerStandIn(tmp.newFolder("server"));
        server.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        LoginCAS login = new LoginCAS("TEST_LOGININFO");
        login.init("http://" + server.address() + "/AppService/", "1001", 1001, 1001, "mapzone");

        // MIN_VALUE marks "no callback yet"; any code the callback reports replaces it.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        login.getPublicKey("surveyor", "s3cret-8", (code, msg) -> result.set(code));
        // Each round idles the main looper so a callback posted there runs, then sleeps; 100
        // rounds of 50 ms bound the wait to about 5 s.
        for (int i = 0; i < 100 && result.get() == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(LoginCAS.LOGIN_ERROR_USER_PASSWORD, result.get());
        assertNull(login.getLoginInfo());

        // The failed login left no LoginInfo, as asserted above; a blank one is set so the token
        // lookup has something to fill and getUserID below has an object to read.
        login.setLoginInfo(new LoginInfo());
        assertFalse(login.getUserInfo1001NotOpenThread("a-token-never-issued"));
        assertNull(login.getLoginInfo().getUserID());
    }

    @Test
    public void aFileGoesUpWithAParamHoldingSpacesAndAnAmpersand() throws Exception {
        server = new DataServerStandIn(tmp.newFolder("server"));
        server.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        LoginCAS login = new LoginCAS("TEST_LOGININFO");
        login.init("http://" + server.address() + "/AppService/", "1001", 1001, 1001, "mapzone");
        // This variant returns its outcome directly, so the token is ready on the next line; the
        // listener is not needed here.
        assertTrue(login.getPublicKeyNotOpenThread("surveyor", "s3cret-7", (code, msg) -> { }));
        // A space and an ampersand are characters that must be escaped in form data, so the name
        // checks that the upload keeps them intact.
        File zip = tmp.newFile("样地 A&B.zip");
        // Two bytes are enough as content; fjHash below is the MD5 of exactly these bytes.
        Files.write(zip.toPath(), "PK".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> told = new AtomicReference<>();
        // One builder serves both uploads; each build carries the same token, file, name, hash,
        // type and user id.
        MzCASRequest.Builder upload = new MzCASRequest.Builder().service("http://" + server.address() + "/AppService/uploadFile.do")
                .token(login.getLoginInfo().getToken()).file(zip).addActionData("fjName", zip.getName())
                .addActionData("fjHash", DataServiceUtils.getMD5Checksum(zip.getPath()))
                .addActionData("fjType", "zip").addActionData("userId", "7").listener(new ZenveTroListener() {
                    public void onActionResponse(String data) { told.set(data); }
                    public void onFailure(String data) { told.set("failure" + data); }
                });

        // The blocking call returns the HTTP response; 200 means the server accepted the first
        // upload.
        assertEquals(200, new ZenveTro().callNotOpenThread(upload.build()).code());
        // This call returns at once, and the answer reaches the listener; onFailure prefixes
        // "failure", so a failed upload cannot pass the startsWith check.
        new ZenveTro().call(upload.build());
        for (int i = 0; i < 100 && told.get() == null; i++) {
            Thread.sleep(50);
        }
        // The message shows what the listener received if the check fails.
        assertTrue(String.valueOf(told.get()), String.valueOf(told.get()).startsWith("uploadFile~"));
        // Each of the two uploads stores its own file on the server.
        assertEquals(2, server.files().size());
    }
}
