package com.bokecc.dance;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start command: boots the app as Android does (GlobalApplication, then the launcher
 * SplashActivity) against the stand-in server, then follows user steps from -Dsteps="a; b; ..." or
 * -DstepsFile=FILE (one step a line). After each step it prints the foreground activity, the texts on
 * screen and the latest toast, and saves a PNG of the screen under target/screens/.
 * -Doffline=true starts the app with no network.
 */
public class DeviceRun extends AppHost {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("stepsFile");
        List<String> steps = file != null ? Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)
                : Arrays.asList(System.getProperty("steps", "").split(";"));
        if (Boolean.getBoolean("offline")) step("offline");
        startApp();
        print("start");
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) continue;
            step(step);
            print(step);
        }
    }

}
