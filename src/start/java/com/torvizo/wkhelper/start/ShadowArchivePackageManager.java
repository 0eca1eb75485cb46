package com.torvizo.wkhelper.start;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part of PackageManager.getPackageArchiveInfo with GET_SIGNATURES. Robolectric parses an
 * archive's manifest but can't read its signing certificates (that takes native code), so they are
 * read here from the APK's v1 (JAR) signature, checked by the JDK: the first certificate of each
 * signer, as Android reports them. An unsigned or tampered archive has none.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowArchivePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = readSignatures(path);
        }
        return info;
    }

    public static Signature[] readSignatures(String path) {
        try (JarFile jar = new JarFile(path, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes(); // the signers are known once the entry has been read through
            }
            CodeSigner[] signers = entry.getCodeSigners();
            if (signers == null) {
                return null;
            }
            Signature[] result = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                result[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The certificate the installed app is signed with, from a file as keytool -exportcert writes it. */
    public static Signature readCertificate(String file) throws Exception {
        try (InputStream in = new java.io.FileInputStream(file)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            return new Signature(cert.getEncoded());
        }
    }
}
