/*
 * Describes how a socket connection may be set up: whether it uses TLS, whether TLS extensions are
 * on, and which cipher suites and TLS versions it allows, held as Java-name strings. The static
 * block builds specs through ConnectionSpecBuilder and keeps MODERN_TLS and CLEARTEXT as shared
 * constants. cipherSuites and tlsVersions turn the stored strings back into typed lists, and
 * isCompatible tests a spec against a live SSLSocket. equals, hashCode and toString treat every
 * non-TLS spec as the same value. A null array means no restriction on that dimension.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpec {
    /**
     * TLS 1.3 and 1.2 with the sixteen suites of the approved array, with TLS extensions on.
     */
    public static final ConnectionSpec MODERN_TLS;
    /**
     * Non-TLS spec with no suite or version arrays, so isCompatible always returns false for it.
     */
    public static final ConnectionSpec CLEARTEXT;
    public final boolean isTls;
    public final boolean supportsTlsExtensions;
    /**
     * Null means every suite the socket has enabled is accepted; toString then prints "[all
     * enabled]".
     */
    public final String[] cipherSuitesAsString;
    public final String[] tlsVersionsAsString;

    static {
        // approved starts with the nine entries of restricted in the same order, then adds seven
        // CBC, RSA-key-exchange and 3DES suites.
        CipherSuite[] approved = new CipherSuite[16];
        CipherSuite[] restricted = new CipherSuite[9];
        restricted[0] = CipherSuite.TLS_AES_128_GCM_SHA256;
        restricted[1] = CipherSuite.TLS_AES_256_GCM_SHA384;
        restricted[2] = CipherSuite.TLS_CHACHA20_POLY1305_SHA256;
        restricted[3] = CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
        restricted[4] = CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
        restricted[5] = CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
        restricted[6] = CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;
        restricted[7] = CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256;
        restricted[8] = CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256;
        approved[0] = restricted[0];
        approved[1] = restricted[1];
        approved[2] = restricted[2];
        approved[3] = restricted[3];
        approved[4] = restricted[4];
        approved[5] = restricted[5];
        approved[6] = restricted[6];
        approved[7] = restricted[7];
        approved[8] = restricted[8];
        approved[9] = CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA;
        approved[10] = CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA;
        approved[11] = CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256;
        approved[12] = CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384;
        approved[13] = CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA;
        approved[14] = CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA;
        approved[15] = CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA;
        ConnectionSpecBuilder restrictedBuilder = new ConnectionSpecBuilder();
        // Arrays.copyOf with the full length passes a fresh array, so the builder cannot alter
        // restricted or approved.
        restrictedBuilder.cipherSuites((CipherSuite[]) Arrays.copyOf(restricted, 9));
        restrictedBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_3, TlsVersion.TLS_1_2});
        restrictedBuilder.supportsTlsExtensions = true;
        restrictedBuilder.build();
        ConnectionSpecBuilder modernBuilder = new ConnectionSpecBuilder();
        modernBuilder.cipherSuites((CipherSuite[]) Arrays.copyOf(approved, 16));
        modernBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_3, TlsVersion.TLS_1_2});
        modernBuilder.supportsTlsExtensions = true;
        MODERN_TLS = modernBuilder.build();
        ConnectionSpecBuilder compatibleBuilder = new ConnectionSpecBuilder();
        compatibleBuilder.cipherSuites((CipherSuite[]) Arrays.copyOf(approved, 16));
        // Same suites as MODERN_TLS but also allows TLS 1.1 and 1.0.
        compatibleBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0});
        compatibleBuilder.supportsTlsExtensions = true;
        compatibleBuilder.build();
        // Built directly rather than through a builder, since a cleartext spec carries no suites
        // or versions.
        CLEARTEXT = new ConnectionSpec(false, false, null, null);
    }

    public ConnectionSpec(boolean isTls, boolean supportsTlsExtensions, String[] cipherSuitesAsString, String[] tlsVersionsAsString) {
        this.isTls = isTls;
        this.supportsTlsExtensions = supportsTlsExtensions;
        this.cipherSuitesAsString = cipherSuitesAsString;
        this.tlsVersionsAsString = tlsVersionsAsString;
    }

    /**
     * Maps each stored Java name through CipherSuite.Companion.forJavaName in stored order;
     * returns null, not an empty list, when no suite array is set.
     */
    public final List cipherSuites() {
        String[] strArr = this.cipherSuitesAsString;
        if (strArr != null) {
            Collection collection = new ArrayList(strArr.length);
            for (String str : strArr) {
                collection.add(CipherSuite.Companion.forJavaName(str));
            }
            return CollectionExtensions.toList(collection);
        }
        return null;
    }

    /**
     * Returns false for a non-TLS spec. Otherwise each non-null array is checked with
     * NetUtils.hasIntersection against what the socket has enabled, and a null array skips its
     * check.
     */
    public final boolean isCompatible(SSLSocket sslSocket) {
        if (!this.isTls) {
            return false;
        }
        String[] strArr = this.tlsVersionsAsString;
        // Versions are compared with NaturalOrderComparator, while suites further down use
        // CipherSuite.ORDER_BY_NAME.
        if (strArr != null && !NetUtils.hasIntersection(strArr, sslSocket.getEnabledProtocols(), NaturalOrderComparator.INSTANCE)) {
            return false;
        }
        String[] strArr2 = this.cipherSuitesAsString;
        return strArr2 == null || NetUtils.hasIntersection(strArr2, sslSocket.getEnabledCipherSuites(), CipherSuite.ORDER_BY_NAME);
    }

    /**
     * Parses each stored version string with OpusUtil.parseTlsVersion; null when no version array
     * is set.
     */
    public final List tlsVersions() {
        String[] strArr = this.tlsVersionsAsString;
        if (strArr != null) {
            ArrayList arrayList = new ArrayList(strArr.length);
            for (String str : strArr) {
                arrayList.add(OpusUtil.parseTlsVersion(str));
            }
            return CollectionExtensions.toList(arrayList);
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // The type check runs first, so a null argument returns false.
        if (!(obj instanceof ConnectionSpec)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        ConnectionSpec connectionSpec = (ConnectionSpec) obj;
        boolean otherIsTls = connectionSpec.isTls;
        boolean thisIsTls = this.isTls;
        if (thisIsTls != otherIsTls) {
            return false;
        }
        // Two non-TLS specs are equal whatever their other fields hold; only TLS specs compare
        // arrays by content and the extensions flag.
        return !thisIsTls || (Arrays.equals(this.cipherSuitesAsString, connectionSpec.cipherSuitesAsString) && Arrays.equals(this.tlsVersionsAsString, connectionSpec.tlsVersionsAsString) && this.supportsTlsExtensions == connectionSpec.supportsTlsExtensions);
    }

    @Override
    public final int hashCode() {
        if (!this.isTls) {
            // Constant hash for all non-TLS specs, matching equals, which treats them all as
            // equal.
            return 17;
        }
        String[] strArr = this.cipherSuitesAsString;
        // 527 is 17 × 31. With both arrays null and extensions on, the result is (527 × 31 + 0) ×
        // 31 + 0 = 506447.
        int hash = (527 + (strArr != null ? Arrays.hashCode(strArr) : 0)) * 31;
        String[] strArr2 = this.tlsVersionsAsString;
        // Adds 1 when extensions are off and 0 when they are on.
        return ((hash + (strArr2 != null ? Arrays.hashCode(strArr2) : 0)) * 31) + (!this.supportsTlsExtensions ? 1 : 0);
    }

    @Override
    public final String toString() {
        if (!this.isTls) {
            // Non-TLS specs print no fields, since equals ignores those fields for them.
            return "ConnectionSpec()";
        }
        return "ConnectionSpec(cipherSuites=" + Objects.toString(cipherSuites(), "[all enabled]") + ", tlsVersions="
                + Objects.toString(tlsVersions(), "[all enabled]") + ", supportsTlsExtensions=" + this.supportsTlsExtensions + ")";
    }
}
