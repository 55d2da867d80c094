package fm.icelink;

/**
 * The two ASN.1 time encodings an X.509 validity date may use (RFC 5280 section 4.1.2.5).
 */
enum X509TimeType
{
    Utc,
    Generalized
}
