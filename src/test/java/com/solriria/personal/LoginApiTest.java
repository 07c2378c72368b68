/*
 * Tests the login API calls made through the session: an SMS code request followed by a code
 * login, refusal of an unknown phone and then of a bad signature, counting of wrong passwords, and
 * a call made before any sign-in. Each request is signed with the four values from signature()
 * before it is sent, and each response is checked by its code or success flag.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.work.api.open.Solriria;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.GetSmsCodeReq;

import org.junit.Test;

/** The login calls through Solriria.getSession() against the stand-in server. */
public class LoginApiTest extends AppTest {

    /**
     * Copies nonce, timestamp, app id and signature, in that array order, onto whichever request
     * is given; when sms is non-null, login is ignored, so callers pass exactly one of the two.
     */
    private static void sign(GetSmsCodeReq sms, AppLoginReq login) {
        String[] sign = signature();
        if (sms != null) {
            sms.setNonce(sign[0]);
            sms.setTimestamp(sign[1]);
            sms.setAppId(sign[2]);
            sms.setSign(sign[3]);
        } else {
            login.setNonce(sign[0]);
            login.setTimestamp(sign[1]);
            login.setAppId(sign[2]);
            login.setSign(sign[3]);
        }
    }

    @Test
    public void signedSmsCodeLogsIn() {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        GetSmsCodeReq sms = new GetSmsCodeReq();
        sms.setPhone(phone);
        sms.setSmsType(2);
        sms.setCountryCode("CHN");
        sign(sms, null);
        assertTrue(call(l -> Solriria.getSession().getSmsCode(sms, l)).isSuccess());

        AppLoginReq login = new AppLoginReq();
        login.setPhone(phone);
        // Uses the code the server last issued for this phone, so the login proves the code from
        // the request above.
        login.setCode(server.lastSmsCode(phone));
        sign(null, login);
        AppLoginResp resp = (AppLoginResp) call(l -> Solriria.getSession().appLogin(login, l));
        assertTrue(resp.getMessage(), resp.isSuccess());
        assertFalse(resp.getData().getToken().isEmpty());
    }

    @Test
    public void badSignatureAndUnknownPhoneAreRefused() {
        String phone = newPhone();
        GetSmsCodeReq sms = new GetSmsCodeReq();
        sms.setPhone(phone);
        sms.setSmsType(2);
        sign(sms, null);
        // The phone has no user yet, so code 106 is expected here, before the signature is
        // touched.
        assertEquals(106, ((BaseResp) call(l -> Solriria.getSession().getSmsCode(sms, l))).getCode());
        server.addUser(phone, "secret1");
        // Only the first character of the signature changes, and the user now exists, so the
        // refusal below comes from the signature alone.
        sms.setSign("0" + sms.getSign().substring(1));
        assertFalse(call(l -> Solriria.getSession().getSmsCode(sms, l)).isSuccess());
    }

    @Test
    public void wrongPasswordCountsFailures() {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        AppLoginReq login = new AppLoginReq();
        login.setPhone(phone);
        login.setPassword("wrong");
        sign(null, login);
        AppLoginResp resp = (AppLoginResp) call(l -> Solriria.getSession().appLogin(login, l));
        assertEquals(107, resp.getCode());
        // A fresh phone's first wrong password counts as one failure.
        assertEquals(1, resp.getExtend().getFailedLoginTimes());
    }

    @Test
    public void callWithoutTokenIsRefused() {
        assertEquals(-1, ((BaseResp) call(l -> Solriria.getSession().countMsg(l))).getCode());
    }
}
