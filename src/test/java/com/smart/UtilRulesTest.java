/*
 * Checks the string, file and date helpers under Robolectric. Each validator must reject bad input
 * by returning false and showing a toast with the reason, which refused() reads back through
 * ShadowToast, and must accept good input. The cache-size helper must report megabytes with one
 * decimal, and the date helpers must format a local timestamp.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smart.common.SmartContent;
import com.smart.utils.DateUtil;
import com.smart.utils.FileUtil;
import com.smart.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /**
     * A refusal must both return false and leave its reason as the latest toast. A later refusal
     * replaces the toast, so each call is checked right after it is made.
     */
    private static void refused(boolean ok, String toast) {
        assertFalse(ok);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validatorsRefuseWithTheReasonAndAcceptGoodInput() {
        refused(StringUtil.isNicknameOk(" "), "昵称不能为空");
        // These are eleven characters, one more than the ten-character limit given in the message.
        refused(StringUtil.isNicknameOk("一二三四五六七八九十一"), "昵称不能超过10个字");
        assertTrue(StringUtil.isNicknameOk("小江"));
        refused(StringUtil.isUsernameOk(""), "手机号不能为空");
        // Ten digits fail on length, and eleven digits starting with 2 also fail, while eleven
        // digits starting with 13 pass.
        refused(StringUtil.isUsernameOk("2380000000"), "请输入正确的手机号");
        refused(StringUtil.isUsernameOk("23800000001"), "请输入正确的手机号");
        assertTrue(StringUtil.isUsernameOk("13800000001"));
        // Lengths 5 and 17 fall just outside the 6 to 16 range, and 6 is the shortest length
        // accepted.
        refused(StringUtil.isPaswordOk("12345"), "密码长度为6-16位");
        refused(StringUtil.isPaswordOk("12345678901234567"), "密码长度为6-16位");
        assertTrue(StringUtil.isPaswordOk("123456"));
        refused(StringUtil.isEmailOk("xj@example"), "邮箱格式不正确");
        assertTrue(StringUtil.isEmailOk("xj@example.com"));
        // An eleven-digit number keeps its first three and last four digits with four stars
        // between them; a nickname comes back unchanged.
        assertEquals("138****0001", StringUtil.hidePhoneNumber("13800000001"));
        assertEquals("小江", StringUtil.hidePhoneNumber("小江"));
    }

    @Test
    public void cacheSizeIsInMegabytesWithOneDecimal() throws Exception {
        FileUtil.deleteFile(SmartContent.APP_CACHE_PATH);
        assertEquals("0.0M", FileUtil.getCacheSize());
        File dir = new File(SmartContent.APP_CACHE_PATH, "sub");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a"))) {
            // 3 * 512 * 1024 = 1,572,864 bytes, which divided by 1024 * 1024 gives 1.5 MB.
            out.write(new byte[3 * 512 * 1024]);
        }
        assertEquals("1.5M", FileUtil.getCacheSize());
        FileUtil.deleteFile(SmartContent.APP_CACHE_PATH);
        assertEquals("0.0M", FileUtil.getCacheSize());
        assertTrue("the image cache keeps its folder", new File(SmartContent.APP_CACHE_PATH).isDirectory());
    }

    @Test
    public void datesFormatTheTimesScreensShow() {
        // GregorianCalendar counts months from 0, so month 2 is March and the formatted date shows
        // 03.
        long ms = new GregorianCalendar(2016, 2, 5, 8, 7).getTimeInMillis();
        assertEquals("2016-03-05 08:07", DateUtil.getDate(ms));
        assertEquals("2016-03-05", DateUtil.getDateThree(ms));
    }
}
