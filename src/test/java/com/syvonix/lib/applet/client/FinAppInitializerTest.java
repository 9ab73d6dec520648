/*
 * Runs FinAppInitializer.start against a local BackendStub that serves the demo applet and a
 * framework. The static FinAppClient fields are set by hand, as a passed licence check would set
 * them. Before start, the test leaves a stale file in the framework directory and an archive of
 * another version. It then polls the main looper until the framework's service.html exists and the
 * other archive is gone. Finally it checks each effect of start: the archive list, the default
 * uncaught-exception handler, the DAO session, the Retrofit base URL, the AIDL binding and the
 * framework files.
 */
package com.syvonix.lib.applet.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;

import com.syvonix.lib.applet.crash.SandboxExceptionHandler;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

// Behind the licence check: a passed check sets isLicensed, and init then calls FinAppInitializer.start.
@RunWith(RobolectricTestRunner.class)
public class FinAppInitializerTest {

    private BackendStub backend;

    /**
     * isLicensed is static and is set by the test, so it is reset after each test, and the stub's
     * server is stopped when one was created.
     */
    @After
    public void tearDown() {
        FinAppClient.isLicensed = false;
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void startRunsEveryInitStepAgainstTheBackend() throws Exception {
        // The stub serves demo from the example applet folder and the framework from
        // stubs/framework, under the prefix that the config is given below.
        backend = new BackendStub(0, "/api/v1/mop/", Collections.singletonMap("demo", new File("example/applets/demo")),
                new File("stubs/framework")).start();
        Application app = RuntimeEnvironment.getApplication();
        // Binding FinAppAIDLService is the system's part.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FinAppAIDLService.class),
                Robolectric.setupService(FinAppAIDLService.class).onBind(new Intent()));
        // The config uses the stub's URL and prefix, so the Retrofit base URL asserted below is
        // the two joined together.
        FinAppConfig config = new FinAppConfig.Builder().setSdkKey("any-key").setApiUrl(backend.getApiUrl())
                .setApiPrefix(backend.getApiPrefix()).setDebugMode(true).setDisableTbs(true).build();

        FinAppClient.isLicensed = true;
        FinAppClient.application = app;
        FinAppClient.finAppConfig = config;
        FinAppClient.finAppManager = new FinAppManager(app);
        // An earlier start's framework, and its archive of version 1.0.0.1, whose name starts with that of
        // the backend's version 1.0.0.
        File frameworkDir = StorageUtil.getFrameworkDir(app);
        new File(frameworkDir, "old.js").createNewFile();
        File archives = new File(StorageUtil.getFrameworkArchivesPath(app));
        File otherArchive = new File(archives, "framework-1.0.0.1-1.zip");
        otherArchive.createNewFile();
        new FinAppInitializer().start(app, config, FinAppClient.finAppManager);

        // Polls for up to 20 seconds, idling the main looper about every 50 ms so that posted work
        // runs, until the new framework is unpacked and the other version's archive is deleted.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !(new File(frameworkDir, "service.html").exists() && !otherArchive.exists()); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[framework-1.0.0-1.zip]", Arrays.toString(archives.list()));
        assertSame(SandboxExceptionHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(DaoSessionHolder.INSTANCE.getDaoSession());
        assertEquals(backend.getApiUrl() + "/api/v1/mop/", ApiClientHolder.INSTANCE.getRetrofit().baseUrl().toString());
        assertTrue(FinAppAidlRouter.serviceConnected);
        assertNotNull(FinAppAidlRouter.aidlService);
        // Each listed framework file must be unpacked as a regular file; the assertion message
        // names the missing one.
        for (String name : new String[]{"service.html", "page-frame.js", "bridge.js"}) {
            assertTrue(name, new File(frameworkDir, name).isFile());
        }
    }
}
