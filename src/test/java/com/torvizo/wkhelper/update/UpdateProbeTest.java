package com.torvizo.wkhelper.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class, shadows = com.torvizo.wkhelper.start.ShadowArchivePackageManager.class)
public class UpdateProbeTest {
    static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError(out);
    }

    @Test
    public void probe() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("apk").toFile();
        FileWriter w = new FileWriter(new File(dir, "AndroidManifest.xml"));
        w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.torvizo.wkhelper\" android:versionCode=\"999\"/>");
        w.close();
        run(dir, "aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "a.apk");
        run(dir, "keytool", "-genkeypair", "-keystore", "ks", "-storepass", "secret", "-keypass", "secret", "-alias", "k", "-dname", "CN=t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2");
        run(dir, "keytool", "-exportcert", "-keystore", "ks", "-storepass", "secret", "-alias", "k", "-file", "k.cer");
        run(dir, "jarsigner", "-keystore", "ks", "-storepass", "secret", "a.apk", "k");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("ARCH0 " + c.getPackageManager().getPackageArchiveInfo(new File(dir, "a.apk").getAbsolutePath(), 0));
        PackageManager pm = c.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(new File(dir, "a.apk").getAbsolutePath(), PackageManager.GET_SIGNATURES);
        System.out.println("ARCHIVE " + pi + " " + (pi == null ? "" : pi.packageName + " " + pi.versionCode + " " + java.util.Arrays.toString(pi.signatures)));
        try {
            android.util.jar.StrictJarFile j = new android.util.jar.StrictJarFile(new File(dir, "a.apk").getAbsolutePath(), true, true);
            System.out.println("SJF ok");
            java.util.Iterator<java.util.zip.ZipEntry> it = j.iterator();
            while (it.hasNext()) { java.util.zip.ZipEntry e = it.next(); System.out.println("E " + e.getName()); if (e.getName().equals("AndroidManifest.xml")) { j.getInputStream(e).readAllBytes(); System.out.println("certs " + java.util.Arrays.toString(j.getCertificateChains(e)) .length()); } }
        } catch (Throwable t) { t.printStackTrace(System.out); }
        PackageInfo own = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
        System.out.println("CERT " + com.torvizo.wkhelper.start.ShadowArchivePackageManager.readCertificate(new File(dir, "k.cer").getPath()).equals(pi.signatures[0]));
        System.out.println("OWN " + java.util.Arrays.toString(own.signatures));
    }
}
