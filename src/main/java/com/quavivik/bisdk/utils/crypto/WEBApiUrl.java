package com.quavivik.bisdk.utils.crypto;

/**
 * Holds the key and the encrypted host and path strings. Each string is passed to
 * AnalyticsCrypto.decrypt together with PWD, so changing PWD means every value here must be
 * encrypted again with the new key.
 */
public class WEBApiUrl {
    // Key used to decrypt the mixed host and URLs
    public static final String PWD = "YOUR_PWD_HERE";

    // Mixed HOST_SERVER
    public static final String HOST_MIXED =
            "973837C0F2FF4421F1F874A8C2662F64F79BEEBEF86EDB4640E1D324C0CB361A";
    // Mixed URL_POSTACTIVITYLOG
    public static final String URL_MIXED_POSTACTIVITYLOG = "A15ED0942328EA3DBB5DA3580A12C318";
    // Mixed URL_POSTEVENT
    public static final String URL_MIXED_POSTEVENT = "F22F51348579C1EA7965DFDAF9F65D2F";
    // Mixed URL_POSTERROR
    public static final String URL_MIXED_POSTERROR = "7554EE76A9B5A047E8C87EC88937BC57";
    // Mixed URL_POSTCRASH
    public static final String URL_MIXED_POSTCRASH = "131B4E23A2E273903F85CF6F8B509577";
    // Mixed URL_GETONLINECONFIG
    public static final String URL_MIXED_GETONLINECONFIG =
            "2D5A5B7C0F77959C004C947EC671B590260D5E4B6AD4800383852DE747DC5BC3";
    // Mixed URL_POSTCLIENT
    public static final String URL_MIXED_POSTCLIENT = "4CB369D256D279DF019E6E86E113443F";
    // Mixed URL_POSTBATCHLOG
    public static final String URL_MIXED_POSTBATCHLOG = "E2B0A46287D348DAECBAEF6E2266FD63";
    // Mixed URL_POSTTAG
    public static final String URL_MIXED_POSTTAG = "B5AAF866EE4CD59FBB2A0134720D9C35";
    // Mixed URL_POSTAPPUPDATE
    public static final String URL_MIXED_POSTAPPUPDATE =
            "9C3CCD200F2C15CE52AEDAD419B6E81333D15DF5455359487E5D2EB66A978AE9";
    // Mixed URL_GETLOGCONFIG
    public static final String URL_MIXED_GETLOGCONFIG = "DEF74C81FF876398EFD462B53F810D3E";
}
