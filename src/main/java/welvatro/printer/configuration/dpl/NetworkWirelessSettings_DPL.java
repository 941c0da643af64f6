/*
 * Exposes a printer's network and wireless settings as typed getters over one keyed reply. The
 * constructor marks the query as network-wireless data and registers a label for each numeric key;
 * many keys carry different settings on different wireless module families, as their combined
 * labels show. Getters read a key through the inherited parse_string, parse_long and
 * parse_boolean, and those that depend on the module check m_moduleType to choose the key, so its
 * value decides every such answer. getWiFiType, getEAPType and getRadioMode turn a number into an
 * enum constant by scanning values(), and the nested enums hold the numeric codes for each family,
 * with 999 as Unknown.
 */
package welvatro.printer.configuration.dpl;

public class NetworkWirelessSettings_DPL extends PrinterState_DPL {

    /**
     * Labels joined by "or" or commas mark keys whose meaning depends on the module type; the
     * getters below resolve that choice through m_moduleType rather than through these labels.
     */
    public NetworkWirelessSettings_DPL() {
        super();
        
        m_QueryDescription = "Network Wireless Settings";
        m_QueryDataType = PrinterData_DPL.QueryDataType.NetworkWireless;
        
        addName("1", "Enable Static DNS, IP Address Method(wired) or Network Type");
        
        // DNS and Wifi data
        addName("2", "Preferred DNS Server, Static Printer IP, WiFi Security Type/Encryption Type");
        addName("3", "Secondary DNS Server, Static Subnet Mask , or WiFi Authentication Type");
        addName("4", "DNS Suffix, Static Gateway, Static IP Address, Inner Authentication");
        addName("5", "MTU, Static Subnet Mask, or Enable Use WEP Group Key");
        addName("6", "");
        addName("7", "Region Code"); 
        addName("8", "WEP Key Used");
        addName("14", "LEAP User ID");
        addName("16", "");
        addName("18", "EAP Realm");
        addName("19", "SSID");
        addName("20", "Inactive Timeout or Wifi Type");
        
        // Printer data
        addName("21", "IP Address Method");
        addName("22", "Active IP Address");
        addName("23", "Active Subnet Mask");
        addName("24", "Active Gateway Address");
        addName("25", "Printer DNS name");
        addName("26", "Register to DNS");
        addName("27", "Use DNS Suffix");
        addName("28", "UDP Port");
        addName("29", "TCP Port");
        addName("30", "Enable Connection Status");
        addName("31", "DHCP User Class Option");
        
        // Static Address Data
        addName("32", "Static IP Address");
        addName("33", "Static Subnet Mask");
        addName("34", "Static Gateway");
        addName("35", "");
        
        addName("36", "LPD Enable");
        addName("40", "Network Type");
        addName("41", "ESSID");
        
        addName("42", "Network Authentication");
        addName("43", "");
        addName("44", "Phase 2 Method(Inner authentication)");
        addName("48", "WEP data encryption");
        
        addName("49", "WEP AP authentication");
        addName("50", "WEP Key Selected");
        addName("55", "Show Signal Strength");
        addName("56", "Power Saving Mode");
        
        addName("57", "Group Cipher");
        addName("58", "MAC Address");
        addName("59", "Regulatory Domain");
        addName("60", "Radio Physical Mode");
        addName("61", "Minimum Active Channel Dwell Time");
        
        addName("62", "Maximum Active Channel Dwell Time");
        addName("63", "Active Scanning Radio Channel");
        addName("65", "Use Hexadecimal PSK");
        addName("66", "WiFi Testing Mode Enable");
    }
    
    
    /**
     * Key 1 is shared: getIPAddressMethod and getNetworkType also read it for some module types,
     * so what this boolean means depends on the module type.
     */
    public boolean getEnableStaticDNS() {
        return this.parse_boolean("1", "", "");
    }
    
    public String getPreferredDNSServer() {
        return this.parse_string("2");    
    }
    
    public String getSecondaryDNSServer() {
        return this.parse_string("3");
    }
    
    public String getDNSSuffix() {
        return this.parse_string("4");
    }
    
    /**
     * Key 5 is read both as this flag and as a number by getMTU; which reading fits depends on the
     * module type.
     */
    public boolean getUseWPAGroupKeyEnable() {
        return this.parse_boolean("5", "1", "0");
    }
    
    public long getMTU() {
        return this.parse_long("5");
    }
    
    public long getAdHocChannel() {
        return this.parse_long("6");
    }
    
    public String getRegionCode() {
        return this.parse_string("7");
    }
    
    public String getLEAPUserID() {
        return this.parse_string("14");
    }
    
    public String getEAPUserID() {
        return this.parse_string("16");
    }
    
    public String getEAPRealm() {
        return this.parse_string("18");
    }
    
    /**
     * Key 20 also feeds getWiFiType, which matches the same number against module-type codes
     * instead of treating it as a timeout.
     */
    public long getInactiveTimeout() {
        return this.parse_long("20");
    }
        
    /**
     * Compares the key-20 number, cast to int, with each WiFiModuleTypeValue code in declaration
     * order and returns the first match; a missing key or an unmatched code yields Unknown.
     * parse_long runs again for every constant tried.
     */
    public PrinterData_DPL.WiFiModuleTypeValue getWiFiType() {
        PrinterData_DPL.WiFiModuleTypeValue result = PrinterData_DPL.WiFiModuleTypeValue.Unknown;
        
        if(this.containsData("20")) {
            for (PrinterData_DPL.WiFiModuleTypeValue enumValue : PrinterData_DPL.WiFiModuleTypeValue.values()) {
                if (enumValue.value() == (int) this.parse_long("20")) {
                    result = enumValue;
                    break;
                }
            }
        }
        else {
            result = PrinterData_DPL.WiFiModuleTypeValue.Unknown;
        }
        
        return result;
    }
    
    /**
     * General modules keep the IP address method under key 1, and any other m_moduleType value
     * reads key 21; the result is the raw text, not an IPAddressMethodValue.
     */
    public String getIPAddressMethod() {
        String result;
        
        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_string("1");
        }
        else {
            result = this.parse_string("21");
        }
        
        return result;
    }

    public String getActiveIPaddress() {
        return this.parse_string("22");
    }
    
    public String getActiveSubnetMask() {
        return this.parse_string("23");
    }
    
    public String getActiveGatewayAddress() {
        return this.parse_string("24");
    }
    
    public String getPrinterDNSName() {
        return this.parse_string("25");
    }
    
    public boolean getRegisterToDNS() {
        return this.parse_boolean("26", "", "");
    }
    
    public boolean getUseDNSSuffix() {
        return this.parse_boolean("27", "", "");
    }
    
    public long getUDPPort() {
        return this.parse_long("28");
    }
    
    public long getTCPPort() {
        return this.parse_long("29");
    }
    
    public boolean getEnableConnectionStatus() {
        return this.parse_boolean("30", "", "");
    }
    
    /**
     * The bytes come from String.getBytes with no charset argument, so they are encoded with the
     * platform default charset.
     */
    public byte[] getDHCPUserClassOption() {
        String s = this.parse_string("31");
        
        return s.getBytes();
    }
    
    
    /**
     * Three layouts: General reads key 2, DPAC1 reads key 4, and any other type reads key 32; a
     * Silex module, for example, falls through to key 32.
     */
    public String getStaticIPAddress() {
        String result;

        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_string("2");
        }
        else if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.DPAC1) {
            result = this.parse_string("4");
        } 
        else {
            result = this.parse_string("32");
        }
        
        return result;
    }
    
    /**
     * Same split as getStaticIPAddress shifted by one key: General reads key 3, DPAC1 reads key 5,
     * and others read key 33.
     */
    public String getStaticSubnetMask() {
        String result;

        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_string("3");
        }
        else if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.DPAC1) {
            result = this.parse_string("5");
        } 
        else {
            result = this.parse_string("33");
        }
        
        return result;
    }
    
    /**
     * Only General gets its own key here (4); DPAC1 is not singled out, so it reads key 34 like
     * every other type.
     */
    public String getStaticGateway() {
        String result;

        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_string("4");
        }
        else {
            result = this.parse_string("34");
        }
        
        return result;
    }
    
    public long getLPDPort() {
        return this.parse_long("35");
    }
    
    public boolean getLPDEnable() {
        return this.parse_boolean("36", "1", "0");
    }
    
    
    /**
     * DPAC1, DPAC2 and Silex modules report the network type under key 1; all others, General
     * included, use key 40. The result is raw text, and NetworkTypeValue holds the numeric codes.
     */
    public String getNetworkType() {
        String result;
        
        if (m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC1 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC2 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.Silex) {
            result = this.parse_string("40");
        } 
        else {
            result = this.parse_string("1");
        }
        
        
        return result;
    }
    
    
    /**
     * General modules store the network name under key 19, registered as SSID; other types use key
     * 41, registered as ESSID.
     */
    public String getESSID() {
        String result;
        
        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_string("19");
        } 
        else {
            result = this.parse_string("41");
        }
        
        return result;
    }

    /**
     * Uses the same DPAC1/DPAC2/Silex test as getNetworkType: those read key 2 and others read key
     * 42. The raw code is returned because the matching enum differs by module family.
     */
    public long getWiFiSecurityType() {
        long result;
        
        if (m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC1 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC2 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.Silex) {
            result = this.parse_long("42");
        }
        else {
            result = this.parse_long("2");
        }
        
        return result;
    }
    
    /**
     * Maps key 43 through EAPTypeValue the same way getWiFiType does, so 25 gives PEAP and 30,
     * which no constant carries, gives Unknown.
     */
    public EAPTypeValue getEAPType() {
        EAPTypeValue result = EAPTypeValue.Unknown;
        
        if(this.containsData("43")) {
            for (EAPTypeValue enumValue : EAPTypeValue.values()) {
                if (enumValue.value() == (int) this.parse_long("43")) {
                    result = enumValue;
                    break;
                }
            }
        }
        else {
            result = EAPTypeValue.Unknown;
        }
        
        return result;
    }
    
    /**
     * Only Silex modules move this setting to key 4; all others read key 44. Compare the result
     * with InnerAuthenticationTypeSilexValue or InnerAuthenticationTypeDO1Value according to the
     * module.
     */
    public long getInnerAuthenticationType() {
        long result;
        
        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.Silex) {
            result = this.parse_long("4");
        } 
        else {
            result = this.parse_long("44");
        }
        
        return result;
    }
    
    /**
     * Passes "1" and "2" to parse_boolean, where the neighbouring flags pass "1" and "0".
     */
    public boolean getWEPDataEncryption()  {
        return this.parse_boolean("48", "1", "2");
    }
    
    /**
     * DPAC1, DPAC2 and Silex read key 3, and others read key 49. The codes differ by family: 1 is
     * Open in AuthenticationTypeDPACValue but SharedKey in AuthenticationTypeSilexValue.
     */
    public long getAuthenticationType() {
        long result;
        
        if (m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC1 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.DPAC2 &&
            m_moduleType != PrinterData_DPL.WiFiModuleTypeValue.Silex) {
            result = this.parse_long("49");
        }
        else {
            result = this.parse_long("3");
        }
        
        return result;
    }
   
    /**
     * General modules read key 8, registered as WEP Key Used; other types read key 50.
     */
    public long getWEPSelected() {
        long result;
        
        if (m_moduleType == PrinterData_DPL.WiFiModuleTypeValue.General) {
            result = this.parse_long("8");
        }
        else {
            result = this.parse_long("50");
        }
        
        return result;
    }
    
    public boolean getShowSignalStrength() {
        return this.parse_boolean("55", "", "");
    }
    
    public boolean getPowerSavingMode() {
        return this.parse_boolean("56", "1", "0");
    }
    
    public long getGroupCipher() {
        return this.parse_long("57");
    }
    
    public String getWiFiMACAddress() {
        return this.parse_string("58");
    }
    
    public long getRegulatoryDomain() {
        return this.parse_long("59");
    }
    
    /**
     * Same lookup as getEAPType, over RadioModeValue; a reported 0 maps to None, which is distinct
     * from Unknown for a missing or unmatched value.
     */
    public RadioModeValue getRadioMode() {
        RadioModeValue result = RadioModeValue.Unknown;
        
        if(this.containsData("60")) {
            for (RadioModeValue enumValue : RadioModeValue.values()) {
                if (enumValue.value() == (int) this.parse_long("60")) {
                    result = enumValue;
                    break;
                }
            }
        }
        else {
            result = RadioModeValue.Unknown;
        }
        
        return result;
    }
    
    public long getMinActiveChannelDwellTime() {
        return this.parse_long("61");
    }

    
    public long getMaxActiveChannelDwellTime() {
        return this.parse_long("62");
    }
    
    public String getActiveRadioScanChannel() {
        return this.parse_string("63");
    }
    
    public boolean getUseHexPSK() {
        return this.parse_boolean("65", "1", "0");
    }
    
    public boolean getWiFiTestingModeEnable() {
        return this.parse_boolean("66", "", "");
    }
    
 
    
 
    /**
     * Each enum below pairs names with numeric codes, and value() returns the number that a parsed
     * reading is compared against; 999 marks Unknown and differs from every other code listed.
     */
    public enum AuthenticationMethodDO1Value {
        SharedKey40WEP(5),
        SharedKey128WEP(13),
        Unknown(999);

        private int m_Value;
        AuthenticationMethodDO1Value(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum AuthenticationTypeDPACValue {
        Auto(0),
        Open(1),
        SharedKey(2),
        Unknown(999);

        private int m_Value;
        AuthenticationTypeDPACValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum AuthenticationTypeSilexValue {
        Open(0),
        SharedKey(1),
        PreSharedKey(2),
        TTLS(3),
        LEAP(4),
        PEAP(5),
        FAST(6),
        TLS(7),
        Unknown(999);
        
        private int m_Value;
        AuthenticationTypeSilexValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum EAPTypeValue {
        TLS(13),
        LEAP(17),
        TTLS(21),
        PEAP(25),
        FAST(43),
        Unknown(999);
        
        private int m_Value;
        EAPTypeValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    /**
     * Unknown is declared first here, so ordinal() and the order of values() differ from the enums
     * that end with Unknown; lookups by value() are unaffected.
     */
    public enum IPAddressMethodValue {
        Unknown(999),
        Static(0),
        BootP(1),
        DHCP(2);
        
        private int m_Value;
        IPAddressMethodValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    /**
     * Inner authentication codes for the non-Silex layout; the Silex set below is shorter, and 2
     * means EAP_MSCHAPV2 here but MSCHAPV2 there.
     */
    public enum InnerAuthenticationTypeDO1Value {
        Unknown(999),
        None(0),
        EAP_GTC(1),
        EAP_MSCHAPV2(2),
        EAP_MD5(3),
        GTC(4),
        MSCHAPV2(5),
        MSCHAP(6),
        CHAP(7),
        EAP_TLS(8);
        
        private int m_Value;
        InnerAuthenticationTypeDO1Value(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum InnerAuthenticationTypeSilexValue {
        Unknown(999),
        None(0),
        PAP(1),
        MSCHAPV2(2);
        
        private int m_Value;
        InnerAuthenticationTypeSilexValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    /**
     * Codes for the network type once getNetworkType's text is read as a number: 0 is ad hoc and 1
     * is infrastructure.
     */
    public enum NetworkTypeValue {
        AdHoc(0),
        Infrastructure(1),
        Unknown(999);
        
        private int m_Value;
        NetworkTypeValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum RadioModeValue {
        Unknown(999),
        None(0),
        A(1),
        BG(2),
        ABG(3),
        B(4),
        G(5);
        
        private int m_Value;
        RadioModeValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    /**
     * Security-type codes are defined per module family, and the same number means different
     * things: 2 is WPA_PSK here but WEP128 in the DPAC and Silex sets.
     */
    public enum WiFiSecurityTypeDO1Value {
        None(0),
        LEAPWEP(1),
        WPA_PSK(2),
        WPA(3),
        WPA_LEAP(4),
        WPA2_PSK(5),
        WPA2(6),
        HostBasedLEAP(7),
        Unknown(999);
        
        private int m_Value;
        WiFiSecurityTypeDO1Value(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    public enum WiFiSecurityTypeDPACValue {
        Disable(0),
        WEP64(1),
        WEP128(2),
        WPA_PSK(3),
        WPA_CiscoLEAP(4),
        TKIPWEP40_LEAP(5),
        TKIPWEP128_LEAP(6),
        TKIPWEP40_WPA_PSK(7),
        TKIPWEP128_WPA_PSK(8),
        WPA2_PSK(9),
        WPA_TLS(10),
        WPA_PEAP(11),
        WPA_TTLS(12),
        Unknown(999);
        
        private int m_Value;
        WiFiSecurityTypeDPACValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    /**
     * The Silex codes stop at 4 (WPA2), so a raw value above 4 from getWiFiSecurityType has no
     * constant here.
     */
    public enum WiFiSecurityTypeSilexValue {
        Disable(0),
        WEP64(1),
        WEP128(2),
        WPA(3),
        WPA2(4),
        Unknown(999);
        
        private int m_Value;
        WiFiSecurityTypeSilexValue(int value) {
            this.m_Value = value;
        }
        public int value() {
            return m_Value;
        }
    }
    
    

}/// end of class NetworkWirelessSettings_DPL
