package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * List of all currencies that may be used to perform payments.
 */
public enum PWCurrency implements Parcelable
{

    /**
     * ISO 4217 code: AED - United Arab Emirates Dirham
     */
    ARAB_EMIRATES_DIRHAM("AED"),
    /**
     * ISO 4217 code: AFN - Afghanistan Afghani
     */
    AFGHANISTAN_AFGHANI("AFN"),
    /**
     * ISO 4217 code: ALL - Albania Lek
     */
    ALBANIA_LEK("ALL"),
    /**
     * ISO 4217 code: AMD - Armenia Dram
     */
    ARMENIA_DRAM("AMD"),
    /**
     * ISO 4217 code: ANG - Netherlands Antilles Guilder
     */
    NETHERLANDS_ANTILLES_GUILDER("ANG"),
    /**
     * ISO 4217 code: AOA - Angola Kwanza
     */
    ANGOLA_KWANZA("AOA"),
    /**
     * ISO 4217 code: ARS - Argentina Peso
     */
    ARGENTINA_PESO("ARS"),
    /**
     * ISO 4217 code: AUD - Australian Dollar
     */
    AUSTRALIAN_DOLLAR("AUD"),
    /**
     * ISO 4217 code: AWG - Aruba Guilder
     */
    ARUBA_GUILDER("AWG"),
    /**
     * ISO 4217 code: AZN - Azerbaijan New Manat
     */
    AZERBAIJAN_NEW_MANAT("AZN"),
    /**
     * ISO 4217 code: BAM - Bosnia and Herzegovina Convertible Marka
     */
    BOSNIA_AND_HERZEGOVINA_CONVERTIBLE_MARKA("BAM"),
    /**
     * ISO 4217 code: BBD - Barbados Dollar
     */
    BARBADOS_DOLLAR("BBD"),
    /**
     * ISO 4217 code: BDT - Bangladesh Taka
     */
    BANGLADESH_TAKA("BDT"),
    /**
     * ISO 4217 code: BGN - Bulgarian Lev
     */
    BULGARIAN_LEV("BGN"),
    /**
     * ISO 4217 code: BHD - Bahrain Dinar
     */
    BAHRAIN_DINAR("BHD"),
    /**
     * ISO 4217 code: BIF - Burundi Franc
     */
    BURUNDI_FRANC("BIF"),
    /**
     * ISO 4217 code: BMD - Bermuda Dollar
     */
    BURMUDA_DOLLAR("BMD"),
    /**
     * ISO 4217 code: BND - Brunei Darussalam Dollar
     */
    BRUNEI_DARUSSALAM_DOLLAR("BND"),
    /**
     * ISO 4217 code: BOB - Bolivia Boliviano
     */
    BOLIVIA_BOLIVIANO("BOB"),
    /**
     * ISO 4217 code: BRL - Brazilian Real
     */
    BRAZILIAN_REAL("BRL"),
    /**
     * ISO 4217 code: BSD - Bahamas Dollar
     */
    BAHAMAS_DOLLAR("BSD"),
    /**
     * ISO 4217 code: BTN - Bhutan Ngultrum
     */
    BHUTAN_NGULTRUM("BTN"),
    /**
     * ISO 4217 code: BWP - Botswana Pula
     */
    BOTSWANA_PULA("BWP"),
    /**
     * ISO 4217 code: BYR - Belarus Ruble
     */
    BELARUS_RUBLE("BYR"),
    /**
     * ISO 4217 code: BZD - Belize Dollar
     */
    BELIZE_DOLLAR("BZD"),
    /**
     * ISO 4217 code: CAD - Canadian Dollar
     */
    CANADIAN_DOLLAR("CAD"),
    /**
     * ISO 4217 code: CDF - Congo Kinshasa Franc
     */
    CONGO_KINSHASA_FRANC("CDF"),
    /**
     * ISO 4217 code: CHF - Swiss Franc
     */
    SWISS_FRANC("CHF"),
    /**
     * ISO 4217 code: CLP - Chile Peso
     */
    CHILE_PESO("CLP"),
    /**
     * ISO 4217 code: CNY - China Yuan Renminbi
     */
    CHINA_YUAN_RENMINBI("CNY"),
    /**
     * ISO 4217 code: COP - Colombia Peso
     */
    COLOMBIA_PES("COP"),
    /**
     * ISO 4217 code: CRC - Costa Rica Colon
     */
    COSTA_RICA_COLON("CRC"),
    /**
     * ISO 4217 code: CUC - Cuba Convertible Peso
     */
    CUBA_CONVERTIBLE_PESO("CUC"),
    /**
     * ISO 4217 code: CUP - Cuba Peso
     */
    CUBA_PESO("CUP"),
    /**
     * ISO 4217 code: CVE - Cape Verde Escudo
     */
    CAPE_VERDE_ESCUDO("CVE"),
    /**
     * ISO 4217 code: CZK - Czech Koruna
     */
    CZECH_KORUNA("CZK"),
    /**
     * ISO 4217 code: DJF - Djibouti Franc
     */
    DJIBOUTI_FRANC("DJF"),
    /**
     * ISO 4217 code: DKK - Danish Krone
     */
    DANISH_KRONE("DKK"),
    /**
     * ISO 4217 code: DOP - Dominican Republic Peso
     */
    DOMINICAN_REPUBLIC_PESO("DOP"),
    /**
     * ISO 4217 code: DZD - Algeria Dinar
     */
    ALGERIA_DINAR("DZD"),
    /**
     * ISO 4217 code: EGP - Egypt Pound
     */
    EGYPT_POUND("EGP"),
    /**
     * ISO 4217 code: ERN - Eritrea Nakfa
     */
    ERITREA_NAKFA("ERN"),
    /**
     * ISO 4217 code: ETB - Ethiopia Birr
     */
    ETHIOPIA_BIRR("ETB"),
    /**
     * ISO 4217 code: EUR - Euro
     */
    EURO("EUR"),
    /**
     * ISO 4217 code: FJD - Fiji Dollar
     */
    FIJI_DOLLAR("FJD"),
    /**
     * ISO 4217 code: FKP - Falkland Islands Pound
     */
    FALKLAND_ISLANDS_POUND("FKP"),
    /**
     * ISO 4217 code: GBP - Pound Sterling
     */
    POUND_STERLING("GBP"),
    /**
     * ISO 4217 code: GEL - Georgia Lari
     */
    GEORGIA_LARI("GEL"),
    /**
     * Currency code: GGP - Guernsey Pound
     */
    GUERNSEY_POUND("GGP"),
    /**
     * ISO 4217 code: GHS - Ghana Cedi
     */
    GHANA_CEDI("GHS"),
    /**
     * ISO 4217 code: GIP - Gibraltar Pound
     */
    GIBRALTAR_POUND("GIP"),
    /**
     * ISO 4217 code: GMD - Gambia Dalasi
     */
    GAMBIA_DALASI("GMD"),
    /**
     * ISO 4217 code: GNF - Guinea Franc
     */
    GUINEA_FRANC("GNF"),
    /**
     * ISO 4217 code: GTQ - Guetamala Quetzal
     */
    GUETAMALA_QUETZAL("GTQ"),
    /**
     * ISO 4217 code: GYD - Guyana Dollar
     */
    GUYANA_DOLLAR("GYD"),
    /**
     * ISO 4217 code: HKD - Hong Kong Dollar
     */
    HONG_KONG_DOLLAR("HKD"),
    /**
     * ISO 4217 code: HNL - Honduras Lempira
     */
    HONDURAS_LEMPIRA("HNL"),
    /**
     * ISO 4217 code: HRK - Croatia Kuna
     */
    CROATIA_KUNA("HRK"),
    /**
     * ISO 4217 code: HTG - Haiti Gourde
     */
    HAITI_GOURDE("HTG"),
    /**
     * ISO 4217 code: HUF - Hungarian Forint
     */
    HUNGARIAN_FORINT("HUF"),
    /**
     * ISO 4217 code: IDR - Indonesia Rupiah
     */
    INDONESIA_RUPIAH("IDR"),
    /**
     * ISO 4217 code: ILS - Israel Shekel
     */
    ISRAEL_SHEKEL("ILS"),
    /**
     * Currency code: IMP - Isle of Man Pound
     */
    ISLE_OF_MAN_POUND("IMP"),
    /**
     * ISO 4217 code: INR - Indian Rupee
     */
    INDIAN_RUPEE("INR"),
    /**
     * ISO 4217 code: IQD - Iraq Dinar
     */
    IRAQ_DINAR("IQD"),
    /**
     * ISO 4217 code: IRR - Iran Rial
     */
    IRAN_RIAL("IRR"),
    /**
     * ISO 4217 code: ISK - Iceland Krona
     */
    ICELAND_KRONA("ISK"),
    /**
     * Currency code: JEP - Jersey Pound
     */
    JERSEY_POUND("JEP"),
    /**
     * ISO 4217 code: JMD - Jamaica Dollar
     */
    JAMAICA_DOLLAR("JMD"),
    /**
     * ISO 4217 code: JOD - Jordan Dinar
     */
    JORDAN_DINAR("JOD"),
    /**
     * ISO 4217 code: JPY - Japan Yen
     */
    JAPAN_YEN("JPY"),
    /**
     * ISO 4217 code: KES - Kenya Shilling
     */
    KENYA_SHILLING("KES"),
    /**
     * ISO 4217 code: KGS - Kyrgyztan Som
     */
    KYRGYZTAN_SOM("KGS"),
    /**
     * ISO 4217 code: KHR - Cambodia Riel
     */
    CAMBODIA_RIEL("KHR"),
    /**
     * ISO 4217 code: KMF - Comores Franc
     */
    COMORES_FRANC("KMF"),
    /**
     * ISO 4217 code: KPW - Korea (North) Won
     */
    KOREA_NORTH_WON("KPW"),
    /**
     * ISO 4217 code: KRW - Korea (South) Won
     */
    KOREA_SOUTH_WON("KRW"),
    /**
     * ISO 4217 code: KWD - Kuwait Dinar
     */
    KUWAIT_DINAR("KWD"),
    /**
     * ISO 4217 code: KYD - Cayman Islands Dollar
     */
    CAYMAN_ISLANDS_DOLLAR("KYD"),
    /**
     * ISO 4217 code: KZT - Kazakhstan Tenge
     */
    KAZAKHSTAN_TENGE("KZT"),
    /**
     * ISO 4217 code: LAK - Laos Kip
     */
    LAOS_KIP("LAK"),
    /**
     * ISO 4217 code: LBP - Lebanon Pound
     */
    LEBANON_POUND("LBP"),
    /**
     * ISO 4217 code: LKR - Sri Lanka Rupee
     */
    SRI_LANKA_RUPEE("LKR"),
    /**
     * ISO 4217 code: LRD - Liberia Dollar
     */
    LIBERIA_DOLLAR("LRD"),
    /**
     * ISO 4217 code: LSL - Lesotho Loti
     */
    LESOTHO_LOTI("LSL"),
    /**
     * ISO 4217 code: LYD - Lybia Dinar
     */
    LYBIA_DINAR("LYD"),
    /**
     * ISO 4217 code: MAD - Morocco Dirham
     */
    MOROCCO_DIRHAM("MAD"),
    /**
     * ISO 4217 code: MDL - Moldova Leu
     */
    MOLDOVA_LEU("MDL"),
    /**
     * ISO 4217 code: MGA - Madagascar Ariary
     */
    MADAGASCAR_ARIARY("MGA"),
    /**
     * ISO 4217 code: MKD - Macedonia Denar
     */
    MACEDONIA_DENAR("MKD"),
    /**
     * ISO 4217 code: MMK - Myanmar Kyat
     */
    MYANMAR_KYAT("MMK"),
    /**
     * ISO 4217 code: MNT - Mongolia Tughrik
     */
    MONGOLIA_TUGHRIK("MNT"),
    /**
     * ISO 4217 code: MOP - Macau Pataca
     */
    MACAU_PATACA("MOP"),
    /**
     * ISO 4217 code: MRO - Mauritania Ouguiya
     */
    MAURITANIA_OUGUIYA("MRO"),
    /**
     * ISO 4217 code: MUR - Mauritius Rupee
     */
    MAURITIUS_RUPEE("MUR"),
    /**
     * ISO 4217 code: MVR - Maldives Rufiyaa
     */
    MALDIVES_RUFIYAA("MVR"),
    /**
     * ISO 4217 code: MWK - Malawi Kwacha
     */
    MALAWI_KWACHA("MWK"),
    /**
     * ISO 4217 code: MXN - Mexico Peso
     */
    MEXICO_PESO("MXN"),
    /**
     * ISO 4217 code: MYR - Malaysia Ringgit
     */
    MALAYSIA_RINGGIT("MYR"),
    /**
     * ISO 4217 code: MZN - Mozambique Metical
     */
    MOZAMBIQUE_METICAL("MZN"),
    /**
     * ISO 4217 code: NAD - Namibia Dollar
     */
    NAMIBIA_DOLLAR("NAD"),
    /**
     * ISO 4217 code: NGN - Nigeria Naira
     */
    NIGERIA_NAIRA("NGN"),
    /**
     * ISO 4217 code: NIO - Nicaragua Cordoba
     */
    NICARAGUA_CORDOBA("NIO"),
    /**
     * ISO 4217 code: NOK - Norwegian Krone
     */
    NORWEGIAN_KRONE("NOK"),
    /**
     * ISO 4217 code: NPR - Nepal Rupee
     */
    NEPAL_RUPEE("NPR"),
    /**
     * ISO 4217 code: NZD - New Zealand Dollar
     */
    NEW_ZEALAND_DOLLAR("NZD"),
    /**
     * ISO 4217 code: OMR - Oman Rial
     */
    OMAN_RIAL("OMR"),
    /**
     * ISO 4217 code: PAB - Panama Balboa
     */
    PANAMA_BALBOA("PAB"),
    /**
     * ISO 4217 code: PEN - Peru Nuevo Sol
     */
    PERU_NUEVO_SOL("PEN"),
    /**
     * ISO 4217 code: PGK - Papua New Guinea Kina
     */
    PAPUA_NEW_GUINEA_KINA("PGK"),
    /**
     * ISO 4217 code: PHP - Philippines Peso
     */
    PHILIPPINES_PESO("PHP"),
    /**
     * ISO 4217 code: PKR - Pakistan Rupee
     */
    PAKISTAN_RUPEE("PKR"),
    /**
     * ISO 4217 code: PLN - Polish Zloty
     */
    POLISH_ZLOTY("PLN"),
    /**
     * ISO 4217 code: PYG - Paraguay Guarani
     */
    PARAGUAY_GUARANI("PYG"),
    /**
     * ISO 4217 code: QAR - Qatar Riyal
     */
    QATAR_RIYAL("QAR"),
    /**
     * ISO 4217 code: RON - Romanian New Leu
     */
    ROMANIAN_NEW_LEU("RON"),
    /**
     * ISO 4217 code: RSD - Serbia Dinar
     */
    SERBIA_DINAR("RSD"),
    /**
     * ISO 4217 code: RUB - Russia Ruble
     */
    RUSSIA_RUBLE("RUB"),
    /**
     * ISO 4217 code: RWF - Rwanda Franc
     */
    RWANDA_FRANC("RWF"),
    /**
     * ISO 4217 code: SAR - Saudi Arabia Riyal
     */
    SAUDI_ARABIA_RIYAL("SAR"),
    /**
     * ISO 4217 code: SBD - Solomon Islands Dollar
     */
    SOLOMON_ISLANDS_DOLLAR("SBD"),
    /**
     * ISO 4217 code: SCR - Seychelles Rupee
     */
    SEYCHELLES_RUPEE("SCR"),
    /**
     * ISO 4217 code: SDG - Sudan Pound
     */
    SUDAN_POUND("SDG"),
    /**
     * ISO 4217 code: SEK - Swedish Krona
     */
    SWEDISH_KRONA("SEK"),
    /**
     * ISO 4217 code: SGD - Singapore Dollar
     */
    SINGAPORE_DOLLAR("SGD"),
    /**
     * ISO 4217 code: SHP - Saint Helena Pound
     */
    SAINT_HELENA_POUND("SHP"),
    /**
     * ISO 4217 code: SLL - Sierra Leone Leone
     */
    SIERRA_LEONE_LEONE("SLL"),
    /**
     * ISO 4217 code: SOS - Somalia Shilling
     */
    SOMALIA_SHILLING("SOS"),
    /**
     * ISO 4217 code: SRD - Suriname Dollar
     */
    SURINAME_DOLLAR("SRD"),
    /**
     * ISO 4217 code: STD - Sao Tome and Principe Dollar
     */
    SAO_TOME_AND_PRINCIPE_DOLLAR("STD"),
    /**
     * ISO 4217 code: SVC - El Salvador Colon
     */
    EL_SALVADOR_COLON("SVC"),
    /**
     * ISO 4217 code: SYP - Syria Pound
     */
    SYRIA_POUND("SYP"),
    /**
     * ISO 4217 code: SZL - Swaziland Lilangeni
     */
    SWAZILAND_LILANGENI("SZL"),
    /**
     * ISO 4217 code: THB - Thailand Baht
     */
    THAILAND_BAHT("THB"),
    /**
     * ISO 4217 code: TJS - Tajikistan Somoni
     */
    TAJIKISTAN_SOMONI("TJS"),
    /**
     * ISO 4217 code: TMT - Turkmenistan Manat
     */
    TURKMENISTAN_MANAT("TMT"),
    /**
     * ISO 4217 code: TND - Tunisia Dinar
     */
    TUNISIA_DINAR("TND"),
    /**
     * ISO 4217 code: TOP - Tonga Paanga
     */
    TONGA_PAANGA("TOP"),
    /**
     * ISO 4217 code: TRY - Turkey Lira
     */
    TURKEY_LIRA("TRY"),
    /**
     * ISO 4217 code: TTD - Trinidad and Tobago Dollar
     */
    TRINIDAD_AND_TOBAGO_DOLLAR("TTD"),
    /**
     * Currency code: TVD - Tuvalu Dollar
     */
    TUVALU_DOLLAR("TVD"),
    /**
     * ISO 4217 code: TWD - Taiwan New Dollar
     */
    TAIWAN_NEW_DOLLAR("TWD"),
    /**
     * ISO 4217 code: TZS - Tanzania Shilling
     */
    TANZANIA_SHILLING("TZS"),
    /**
     * ISO 4217 code: UAH - Ukraine Hryvnia
     */
    UKRAINE_HRYVNIA("UAH"),
    /**
     * ISO 4217 code: UGX - Uganda Shilling
     */
    UGANDA_SHILLING("UGX"),
    /**
     * ISO 4217 code: USD - U.S. Dollar
     */
    US_DOLLAR("USD"),
    /**
     * ISO 4217 code: UYU - Uruguay Peso
     */
    URUGUAY_PESO("UYU"),
    /**
     * ISO 4217 code: UZS - Uzbekistan Som
     */
    UZBEKISTAN_SOM("UZS"),
    /**
     * ISO 4217 code: VEF - Venezuela Bolivar
     */
    VENEZUELA_BOLIVAR("VEF"),
    /**
     * ISO 4217 code: VND - Vietnam Dong
     */
    VIETNAM_DONG("VND"),
    /**
     * ISO 4217 code: VUV - Vanuatu Vatu
     */
    VANUATU_VATU("VUV"),
    /**
     * ISO 4217 code: WST - Samoa Tala
     */
    SAMOA_TALA("WST"),
    /**
     * ISO 4217 code: XAF - XAF
     */
    XAF("XAF"),
    /**
     * ISO 4217 code: XCD - East Carribean Dollar
     */
    EAST_CARRIBEAN_DOLLAR("XCD"),
    /**
     * ISO 4217 code: XDR - XDR
     */
    XDR("XDR"),
    /**
     * ISO 4217 code: XOF - XOF
     */
    XOF("XOF"),
    /**
     * ISO 4217 code: XPF - XPF
     */
    XPF("XPF"),
    /**
     * ISO 4217 code: YER - Yemen Rial
     */
    YEMEN_RIAL("YER"),
    /**
     * ISO 4217 code: ZAR - South Africa Rand
     */
    SOUTH_AFRICA_RAND("ZAR"),
    /**
     * ISO 4217 code: ZMW - Zambia Kwacha
     */
    ZAMBIA_KWACHA("ZMW"),
    /**
     * ISO 4217 code: ZWD - Zimbabwe Dollar
     */
    ZIMBABWE_DOLLAR("ZWD");

    /**
     * Parcels store the ordinal, not the ISO code, so every constant above must keep its position.
     * Adding a currency anywhere but the end, or removing one, makes parcels written before the
     * change decode to a different currency.
     */
    public static final Parcelable.Creator<PWCurrency> CREATOR = new Parcelable.Creator<PWCurrency>()
    {

        /**
         * Create currency from parcel.
         * 
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        public PWCurrency createFromParcel(final Parcel in)
        {

            // The int must lie between 0 and values().length - 1; anything else throws
            // ArrayIndexOutOfBoundsException, not null.
            return PWCurrency.values()[in.readInt()];

        }

        /**
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        public PWCurrency[] newArray(final int size)
        {

            // Every slot starts out null; the framework fills it.
            return new PWCurrency[size];

        }

    };
    /**
     * The identifier.
     */
    private String _identifier;

    /**
     * Private constructor.
     * 
     * @param identifier
     *            the identifier
     */
    private PWCurrency(final String identifier)
    {

        // Each code is fixed when the constant is declared and is never reassigned.
        _identifier = identifier;

    }

    /**
     * Gets the identifier.
     * 
     * @return the identifier
     */
    public final String getIdentifier()
    {

        return _identifier;

    }

    /**
     * Gets currency by given identifier.
     * <p>
     * If identifier is unknown, this method returns null.
     * 
     * @param identifier
     *            identifier string
     * @return the currency or null
     */
    public static PWCurrency getByIdentifier(final String identifier)
    {

        // Scans values() in declaration order and returns the first match. If two constants carry
        // the same code, only the one declared earlier can be found by code; the later one is
        // reachable only through its constant or a parcel.
        for (final PWCurrency currency : PWCurrency.values())
        {
            // Called on the stored code, so a null identifier never throws; it matches nothing and
            // the method returns null.
            if (currency.getIdentifier().equals(identifier))
            {
                return currency;
            }
        }

        // Callers must handle null for an unknown, null or lower-case code: "usd" does not match
        // "USD", because equals is case-sensitive.
        return null;

    }

	@Override
	public int describeContents()
	{

		return 0;

	};

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{

		// Writes the ordinal and not getIdentifier(), so the reader needs this same enum order; a
		// reader that matched by code would need writeString here and a getByIdentifier lookup in
		// createFromParcel.
		dest.writeInt(this.ordinal());

	};

}
