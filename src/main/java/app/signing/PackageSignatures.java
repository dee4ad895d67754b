/*
 * Computes an uppercase hex digest of a package's first signing certificate, either for the APK
 * file at archivePath or for a named installed package, and loads PackageInfo with caller-chosen
 * flags. Each lookup picks a PackageManager overload by SDK level and stores what it reads in the
 * public fields. For that reason context must be set first, and for loadPackageInfo so must
 * installed with packageName or archivePath. Every failure surfaces as a RuntimeException.
 */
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
 * Every query overwrites the shared fields signingPackageInfo, signers, packageInfo and applicationInfo, so concurrent calls on one
 * instance overwrite each other's results.
 */
public final class PackageSignatures {
    public ArrayList splitNames;
    public boolean installed;
    public ApplicationInfo applicationInfo;
    public ArrayList splitSourceDirs;
    public ArrayList splitPublicSourceDirs;
    public Signature[] signers;
    public PackageInfo signingPackageInfo;
    public String key;
    public HashMap activityDetails;
    public HashMap serviceDetails;
    public HashMap receiverDetails;
    /**
     * Every query needs this for its PackageManager; if it is left null, the first call fails with
     * a wrapped NullPointerException.
     */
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
     * Captured once when the class loads, and compared by every version branch below.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public String archivePath;
    public String installerName;
    public String appLabel;
    public String versionName;
    public String signatureHash;
    public boolean tempInstalled;

    /**
     * Returns the digest as uppercase hex, two characters per byte, so SHA-256 gives 64
     * characters; an unknown algorithm name comes back as a RuntimeException.
     */
    public static String hexDigest(String algorithm, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            byte[] bytes = digest.digest();
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking turns a negative byte into 0–255 so both indexes stay in range: byte
                // 0xAB gives v = 171, a high nibble of 10 ('A') and a low nibble of 11 ('B').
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
	 * Hashes the first signer certificate of the APK at archivePath with hashAlgorithm, or returns
	 * "" when the archive lists no signers.
	 */
	public final String getArchiveSignature(final String hashAlgorithm) {
		try {
			// Below API 28 only GET_SIGNATURES exists; 28–32 use the int overload with
			// GET_SIGNING_CERTIFICATES, and 33 onward need PackageInfoFlags.
			if (SDK_INT < 28) {
				this.signingPackageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, PackageManager.GET_SIGNATURES);
			} else if (SDK_INT >= 33) {
				this.signingPackageInfo = this.context.getPackageManager().getPackageArchiveInfo(this.archivePath,
						PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
			} else {
				this.signingPackageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, PackageManager.GET_SIGNING_CERTIFICATES);
			}
			try {
				// Legacy signatures win when non-empty; otherwise, or if reading them throws,
				// signingInfo supplies the contents signers. An unparsable archive leaves
				// signingPackageInfo null, so the fallback throws too and the outer catch wraps
				// that failure.
				if (this.signingPackageInfo.signatures == null || this.signingPackageInfo.signatures.length == 0) {
					this.signers = this.signingPackageInfo.signingInfo.getApkContentsSigners();
				} else {
					this.signers = this.signingPackageInfo.signatures;
				}
			} catch (final Throwable e) {
				this.signers = this.signingPackageInfo.signingInfo.getApkContentsSigners();
			}
			if (this.signers.length <= 0) {
				return "";
			}
		} catch (final Throwable e) {
			throw new RuntimeException(e);
		}
		// Only the first signer is hashed; any further signers are ignored.
		final Signature signer = this.signers[0];
		try {
			final String digestValue = hexDigest(hashAlgorithm, signer.toByteArray());
			// If these bytes do not parse as an X.509 certificate, the method throws even though
			// the digest is already computed.
			final X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(new ByteArrayInputStream(signer.toByteArray()));
			Objects.toString(x509.getSerialNumber());
			Objects.toString(x509.getIssuerDN());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotAfter());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotBefore());
			return digestValue;
		} catch (final Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as the archive version but for the installed package named installedPackage. An unknown package's
	 * NameNotFoundException is wrapped in a RuntimeException.
	 */
	public final String getInstalledSignature(final String hashAlgorithm, final String installedPackage) {
		try {
			if (SDK_INT < 28) {
				this.signingPackageInfo = this.context.getPackageManager()
						.getPackageInfo(installedPackage, PackageManager.GET_SIGNATURES);
			} else if (SDK_INT >= 33) {
				this.signingPackageInfo = this.context.getPackageManager()
						.getPackageInfo(installedPackage, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
			} else {
				this.signingPackageInfo = this.context.getPackageManager()
						.getPackageInfo(installedPackage, PackageManager.GET_SIGNING_CERTIFICATES);
			}
			try {
				if (this.signingPackageInfo.signatures == null || this.signingPackageInfo.signatures.length == 0) {
					this.signers = this.signingPackageInfo.signingInfo.getApkContentsSigners();
				} else {
					this.signers = this.signingPackageInfo.signatures;
				}
			} catch (final Throwable e) {
				this.signers = this.signingPackageInfo.signingInfo.getApkContentsSigners();
			}
			// As in the archive case, an empty signer list gives "", so "" means no signer rather
			// than an error.
			if (this.signers.length <= 0) {
				return "";
			}
		} catch (final Throwable e) {
			throw new RuntimeException(e);
		}
		final Signature signer = this.signers[0];
		try {
			// The digest covers the whole encoded certificate, so an installed package and its APK
			// signed with the same certificate give the same value.
			final String digestValue = hexDigest(hashAlgorithm, signer.toByteArray());
			final X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(new ByteArrayInputStream(signer.toByteArray()));
			Objects.toString(x509.getSerialNumber());
			Objects.toString(x509.getIssuerDN());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotAfter());
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(x509.getNotBefore());
			return digestValue;
		} catch (final Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * flags holds PackageManager flags. On API 33 and later they are wrapped with PackageInfoFlags.of,
	 * and below 33 the int overload is used.
	 */
	public final void loadPackageInfo(final int flags) {
		try {
			// When installed is true, packageName is looked up as an installed package;
			// otherwise the archive lookup is used.
			if (this.installed) {
				if (SDK_INT < 28) {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, flags);
				} else if (SDK_INT >= 33) {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, PackageManager.PackageInfoFlags.of(flags));
				} else {
					this.packageInfo = this.context.getPackageManager()
							.getPackageInfo(this.packageName, flags);
				}
			} else if (SDK_INT < 28) {
				this.packageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, flags);
			} else if (SDK_INT >= 33) {
				this.packageInfo = this.context.getPackageManager().getPackageArchiveInfo(this.archivePath,
						PackageManager.PackageInfoFlags.of(flags));
			} else {
				this.packageInfo = this.context.getPackageManager()
						.getPackageArchiveInfo(this.archivePath, flags);
			}
			// An archive lookup that could not parse the file returns null, and this line then
			// fails with a NullPointerException that the catch wraps.
			this.applicationInfo = this.packageInfo.applicationInfo;
		} catch (final Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
