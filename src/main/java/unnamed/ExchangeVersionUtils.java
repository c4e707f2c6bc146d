/*
 * Maps Exchange server versions between numeric strings, version names and the EWS ExchangeVersion
 * enum, and checks whether an account's recorded protocol version reaches a required minimum.
 * Support is decided by declaration order: the account's protocolVersion is parsed, matched
 * exactly against a constant's numeric version, and its ordinal is compared with the required
 * constant's ordinal.
 */
package unnamed;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class ExchangeVersionUtils {
    public static final boolean isSupported(EmailAccount emailAccount, ExchangeServerVersion exchangeServerVersion) {
        if (emailAccount == null) {
            return false;
        }
        ExchangeServerVersion fromNumericString = ExchangeServerVersion.fromNumericString(emailAccount.protocolVersion);
        // An unparseable or unknown version counts as unsupported. For example, "14.1" gives
        // EXCHANGE_2010_SP1, which satisfies EXCHANGE_2010 but not EXCHANGE_2013.
        if (fromNumericString == null || fromNumericString.ordinal() < exchangeServerVersion.ordinal()) {
            return false;
        }
        return true;
    }

    /**
     * Constants must stay in ascending version order, because isSupported compares ordinals.
     */
    public enum ExchangeServerVersion {
        EXCHANGE_2007_SP1(12.1d, "Exchange2007_SP1"),
        EXCHANGE_2010(14.0d, "Exchange2010"),
        EXCHANGE_2010_SP1(14.1d, "Exchange2010_SP1"),
        EXCHANGE_2010_SP2(14.2d, "Exchange2010_SP2"),
        EXCHANGE_2013(15.0d, "Exchange2013"),
        EXCHANGE_2013_SP1(15.1d, "Exchange2013_SP1"),
        EXCHANGE_2015(16.0d, "Exchange2015"),
        EXCHANGE_2016(16.1d, "Exchange2016"),
        EXCHANGE_OFFICE_365(99d, "V2015_10_05");

        public double numericVersion;
        public String versionString;

        ExchangeServerVersion(double numericVersion, String versionString) {
            this.numericVersion = numericVersion;
            this.versionString = versionString;
        }

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ExchangeServerVersion[] getAllVersions() {
            return new ExchangeServerVersion[]{EXCHANGE_2007_SP1, EXCHANGE_2010, EXCHANGE_2010_SP1, EXCHANGE_2010_SP2, EXCHANGE_2013, EXCHANGE_2013_SP1, EXCHANGE_2015, EXCHANGE_2016, EXCHANGE_OFFICE_365};
        }

        public static ExchangeServerVersion fromVersionString(String versionString) {
            for (ExchangeServerVersion exchangeServerVersion : values()) {
                if (exchangeServerVersion.versionString.equals(versionString)) {
                    return exchangeServerVersion;
                }
            }
            // When no name matches exactly, any other string starting with "V" is taken as Office
            // 365; null or anything else gives null.
            if (versionString == null || !versionString.startsWith("V")) {
                return null;
            }
            return EXCHANGE_OFFICE_365;
        }

        public static ExchangeServerVersion fromNumericString(String numericString) {
            try {
                // Matching uses exact double equality: "14.1" and "14.10" both parse to 14.1 and
                // match, while "14.15" matches nothing. A null or non-numeric string throws, and
                // the catch turns that into null.
                double parseDouble = Double.parseDouble(numericString);
                for (ExchangeServerVersion exchangeServerVersion : values()) {
                    if (exchangeServerVersion.numericVersion == parseDouble) {
                        return exchangeServerVersion;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Only the first three constants map to their own EWS value; every later constant, Office
         * 365 included, maps to Exchange2010_SP2.
         */
        public ExchangeVersion toExchangeVersion() {
            int ordinal = ordinal();
            if (ordinal == EXCHANGE_2007_SP1.ordinal()) {
                return ExchangeVersion.Exchange2007_SP1;
            }
            if (ordinal == EXCHANGE_2010.ordinal()) {
                return ExchangeVersion.Exchange2010;
            }
            if (ordinal == EXCHANGE_2010_SP1.ordinal()) {
                return ExchangeVersion.Exchange2010_SP1;
            }
            return ExchangeVersion.Exchange2010_SP2;
        }

        public double getNumericVersion() {
            return this.numericVersion;
        }

        @Override
        public String toString() {
            return String.valueOf(this.numericVersion);
        }
    }
}
