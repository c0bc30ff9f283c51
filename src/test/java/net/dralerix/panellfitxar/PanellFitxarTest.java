/*
 * Robolectric tests that walk the app from its launcher entry through subdomain setup to the web
 * panel. Helpers resolve the launcher intent, seed the stored subdomain and build activities
 * through their full lifecycle. Each test then checks what the shadow application queued as the
 * next started activity, or what the panel's WebView loaded and granted.
 */
package net.dralerix.panellfitxar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanellFitxarTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Expected panel address for the subdomain "acme" that storeSubdomain writes.
     */
    final String panelUrl = "https://acme.tenant.example/entries/create";

    /**
     * Besides building the activity, this checks that the package's launcher intent points at
     * SettingsActivity.
     */
    SettingsActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingsActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, launcher).setup().get();
    }

    void assertPanelStarted() {
        // This takes the next intent from the shadow queue, and resolving it through the package
        // manager checks the activity it would actually open.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    void storeSubdomain() {
        // commit writes synchronously, so the value is there before any activity built afterwards
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("subdomini", "acme").commit();
    }

    MainActivity panel() {
        // The subdomain must be stored before setup, because the panel reads it while being
        // created.
        storeSubdomain();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherShowsSettingsAndAcceptStoresSubdomain() {
        SettingsActivity settings = launch();
        // With no stored subdomain, the settings screen stays open and nothing else starts.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.btnAcceptar.isEnabled());
        settings.tbSubdomini.setText("acme");
        assertTrue(settings.btnAcceptar.isEnabled());
        settings.tbSubdomini.setText(" ");
        assertFalse(settings.btnAcceptar.isEnabled());
        // The trailing space here is trimmed away, as the next assertion expects plain "acme".
        settings.tbSubdomini.setText("acme ");
        assertTrue(settings.btnAcceptar.performClick());
        assertEquals("acme", settings.preferences.getString("subdomini", null));
        assertPanelStarted();
    }

    @Test
    public void storedSubdomainSkipsSetup() {
        storeSubdomain();
        launch();
        assertPanelStarted();
    }

    @Test
    public void panelOpensReloadsAndKeepsLinks() {
        MainActivity main = panel();
        assertEquals("Subdomini configurat: acme.tenant.example", ShadowToast.getTextOfLatestToast());
        assertEquals(panelUrl, shadowOf(main.wb).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) main.wb.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getJavaScriptCanOpenWindowsAutomatically() && settings.getGeolocationEnabled());
        // Returning true while the WebView then shows the link means links open inside the panel.
        assertTrue(shadowOf(main.wb).getWebViewClient().shouldOverrideUrlLoading(main.wb, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(main.wb).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.btnReload).performClick());
        assertEquals(panelUrl, shadowOf(main.wb).getLastLoadedUrl());
    }

    @Test
    public void locationOnlyForPanelOrigin() {
        WebView web = panel().wb;
        StringBuilder answers = new StringBuilder();
        for (String origin : new String[] {"HTTPS://Acme.Tenant.Example", "http://acme.tenant.example", "https://x.tenant.example", null})
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.append(allow).append(retain).append(' '));
        // Each origin appends allow then retain: only the case-varied https panel origin is
        // allowed, and it is never retained.
        assertEquals("truefalse falsefalse falsefalse falsefalse ", answers.toString());
    }
}
