/*
 * Checks the static queries the game script calls on AppActivity, plus the small helpers behind
 * them. Each test starts the game through startGame before calling them. Each answer is then
 * compared with a literal or with a value the test reads for itself.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * Version and device queries of the game script, and the helpers they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceQueriesTest {

    @Test
    public void versionAndChannelQueriesAnswerFromTheAppAndManifest() throws Exception {
        AppActivity game = startGame();
        // GetVersion returns what SetVersion stored. GetVersionName and GetVersionCode below
        // answer independently of that call.
        AppActivity.SetVersion("2.3.4");
        assertEquals("2.3.4", AppActivity.GetVersion());
        assertEquals("1.0.0", AppActivity.GetVersionName());
        assertEquals(1, AppActivity.GetVersionCode());
        assertEquals("66", AppActivity.GetChannelId());
        assertEquals(game.getPackageName(), AppActivity.GetPackageName());
        assertFalse(AppActivity.IsSupportDelete());
        assertTrue(game.dumpMemInfo(true).contains("MaxOpenFiles: "));
        // Only the dotted-quad shape is checked, because the address depends on the host running
        // the test.
        assertTrue(AppActivity.getLocalIpAddress(game).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals(3, AppActivity.GetCountry().length());
    }

    @Test
    public void helpersParseAddressesListsAndLimits() throws Exception {
        AppActivity game = startGame();
        // int2ip reads the int low byte first: 0x0100A8C0 holds C0, A8, 00, 01 from low to high,
        // which are 192, 168, 0, 1.
        assertEquals("192.168.0.1", AppActivity.int2ip(0x0100A8C0));
        // listToString puts a comma after every element, including the last, and gives the empty
        // string for an empty array.
        assertEquals("a,b,", game.listToString(new String[] {"a", "b"}));
        assertEquals("", game.listToString(new String[0]));

        int pid = (int) ProcessHandle.current().pid();
        // Robolectric's Process.myPid is made to report the JVM's real pid, so the app's answer
        // and the test's own reading refer to the same process.
        ShadowProcess.setPid(pid);
        // The first number after "Max open files" in the limits file is the soft limit, which
        // getMaxOpenFiles must equal.
        Matcher soft = Pattern.compile("Max open files\\s+(\\d+)")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/limits"))));
        assertTrue(soft.find());
        assertEquals(Integer.parseInt(soft.group(1)), AppActivity.getMaxOpenFiles());
    }
}
