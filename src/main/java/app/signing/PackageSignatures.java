package app.signing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Every query overwrites the shared fields pi, si, packageInfo and applicationInfo, so concurrent calls on one
 * instance overwrite each other's results.
 */
public final class PackageSignatures {
    public ArrayList splitNames;
    public boolean installed;
    public ApplicationInfo applicationInfo;
    public ArrayList splitSourceDirs;
    public ArrayList splitPublicSourceDirs;
    public Signature[] si;
    public PackageInfo pi;
    public String key;
    public HashMap activityDetails;
    public HashMap serviceDetails;
    public HashMap receiverDetails;
    public Context context;
    public ArrayList requestedPermissions;
    public ArrayList grantedPermissions;
    public ArrayList deniedPermissions;
    public ArrayList activityNames;
    public ArrayList activities;
    public ArrayList serviceNames;
    public ArrayList components;
    public ArrayList receiverNames;
    public ArrayList providerNames;
    public PackageInfo packageInfo;
    public String packageName;
    public boolean SIGNATURE_RESULT;
    /**
     * Read once at class load. The branches below choose the flag form by API level.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public String archivePath;
    public String installerName;
    public String appLabel;
    public String versionName;
    public String signatureHash;
    public boolean tempInstalled;

    /**
     * Returns uppercase hex with two characters per digest byte and no separators, so SHA-256
     * gives 64 characters. An unknown algorithm name surfaces as a RuntimeException.
     */
    public static String hexDigest(String algorithm, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            byte[] bytes = digest.digest();
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // The mask keeps negative bytes in range. For example, byte 0xAB (-85) becomes
                // 171, which is "A" (10) followed by "B" (11).
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Below 28 this requests legacy GET_SIGNATURES, from 33 the flags object form, and in between
	 * GET_SIGNING_CERTIFICATES. Only the first signer is hashed.
	 */
	public final String getArchiveSignature(final String hashAlgorithm) {
		try {
			if (SDK_INT < 28) {
				this.pi = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, PackageManager.GET_SIGNATURES);
			} else if (SDK_INT >= 33) {
				this.pi = this.context.getPackageManager().getPackageArchiveInfo(this.archivePath,
						PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
			} else {
				this.pi = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, PackageManager.GET_SIGNING_CERTIFICATES);
			}
			try {
				// Falls back to signingInfo when the legacy signatures array is null or empty, and
				// also when reading it throws.
				if (this.pi.signatures == null || this.pi.signatures.length == 0) {
					this.si = this.pi.signingInfo.getApkContentsSigners();
				} else {
					this.si = this.pi.signatures;
				}
			} catch (final Throwable s) {
				this.si = this.pi.signingInfo.getApkContentsSigners();
			}
			// No signers returns an empty string rather than throwing.
			if (this.si.length <= 0) {
				return "";
			}
		} catch (final Throwable t4) {
			throw new RuntimeException(t4);
		}
		final Signature s2 = this.si[0];
		try {
			final String digestValue = hexDigest(hashAlgorithm, s2.toByteArray());
			final X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(new ByteArrayInputStream(s2.toByteArray()));
			Objects.toString(x509.getSerialNumber());
			Objects.toString(x509.getIssuerDN());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotAfter());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotBefore());
			final long n = x509.getNotBefore().getTime();
			final long n2 = x509.getNotAfter().getTime();
			final String md5Digest = hexDigest("MD5", s2.toByteArray());
			final String shaDigest = hexDigest("SHA384", s2.toByteArray());
			final String shaDigest2 = hexDigest("SHA512", s2.toByteArray());
			return digestValue;
		} catch (final Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Same as the archive version but for the installed package named s. An unknown package's
	 * NameNotFoundException is wrapped in a RuntimeException.
	 */
	public final String getInstalledSignature(final String hashAlgorithm, final String s) {
		try {
			if (SDK_INT < 28) {
				this.pi = this.context.getPackageManager()
						.getPackageInfo(s, PackageManager.GET_SIGNATURES);
			} else if (SDK_INT >= 33) {
				this.pi = this.context.getPackageManager()
						.getPackageInfo(s, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
			} else {
				this.pi = this.context.getPackageManager()
						.getPackageInfo(s, PackageManager.GET_SIGNING_CERTIFICATES);
			}
			try {
				if (this.pi.signatures == null || this.pi.signatures.length == 0) {
					this.si = this.pi.signingInfo.getApkContentsSigners();
				} else {
					this.si = this.pi.signatures;
				}
			} catch (final Throwable s2) {
				this.si = this.pi.signingInfo.getApkContentsSigners();
			}
			// No signers returns an empty string rather than throwing.
			if (this.si.length <= 0) {
				return "";
			}
		} catch (final Throwable t4) {
			throw new RuntimeException(t4);
		}
		final Signature s3 = this.si[0];
		try {
			final String digestValue = hexDigest(hashAlgorithm, s3.toByteArray());
			final X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(new ByteArrayInputStream(s3.toByteArray()));
			Objects.toString(x509.getSerialNumber());
			Objects.toString(x509.getIssuerDN());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotAfter());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotBefore());
			final long n = x509.getNotBefore().getTime();
			final long n2 = x509.getNotAfter().getTime();
			final String md5Digest = hexDigest("MD5", s3.toByteArray());
			final String shaDigest = hexDigest("SHA384", s3.toByteArray());
			final String shaDigest2 = hexDigest("SHA512", s3.toByteArray());
			return digestValue;
		} catch (final Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * n holds PackageManager flags. On API 33 and later they are wrapped with PackageInfoFlags.of,
	 * and below 33 the int overload is used.
	 */
	public final void loadPackageInfo(final int n) {
		try {
			// When installed is true, packageName is looked up as an installed package;
			// otherwise the archive lookup is used.
			if (this.installed) {
				if (SDK_INT < 28) {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, n);
				} else if (SDK_INT >= 33) {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, PackageManager.PackageInfoFlags.of(n));
				} else {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, n);
				}
			} else if (SDK_INT < 28) {
				this.packageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, n);
			} else if (SDK_INT >= 33) {
				this.packageInfo = this.context.getPackageManager().getPackageArchiveInfo(this.archivePath,
						PackageManager.PackageInfoFlags.of(n));
			} else {
				this.packageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, n);
			}
			// Any failure, including a null result here, is rethrown as a RuntimeException.
			this.applicationInfo = this.packageInfo.applicationInfo;
		} catch (final Throwable t2) {
			throw new RuntimeException(t2);
		}
	}
}
