package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * Options for applying Office Locale Overrides in Office to PDF conversion
 */
@SuppressWarnings("squid:S109")
public class OfficeLocaleOverrides extends ConversionOptions {

    /**
     * Returns the handle of b. It is final, so subclasses cannot change it.
     */
    @Override
    final long b() {
        return this.b.__GetHandle();
    }

    /**
     * Constructor
     */
    public OfficeLocaleOverrides() {
        // With no argument, every getter below returns "" until a setter is called.
        super();
    }

    /**
     * Constructor
     *
     * @param path Options string
     */
    public OfficeLocaleOverrides(String path) {
        // Passes the string straight to the superclass constructor unchanged.
        super(path);
    }

    /**
     * Gets the override for the AccountingFormat1 format.
     *
     * @return option value
     */
    public String getAccountingFormat1() {
        // Absent or null gives "", so an unset override and an empty one read the same.
        Obj val = b.findObj("AccountingFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat1(String val) {
        // Uses the key that getAccountingFormat1 reads. The two must match exactly.
        h("AccountingFormat1", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat2 format.
     *
     * @return option value
     */
    public String getAccountingFormat2() {
        // Falls back to "" when the key is missing or holds null.
        Obj val = b.findObj("AccountingFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat2(String val) {
        // Same key as getAccountingFormat2. Change both together.
        h("AccountingFormat2", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat3 format.
     *
     * @return option value
     */
    public String getAccountingFormat3() {
        // A missing or null entry reads as "", the same as an empty override.
        Obj val = b.findObj("AccountingFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat3(String val) {
        // The key must match the one read by getAccountingFormat3.
        h("AccountingFormat3", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat4 format.
     *
     * @return option value
     */
    public String getAccountingFormat4() {
        // Returns "" when unset or null, so empty and unset cannot be told apart.
        Obj val = b.findObj("AccountingFormat4");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat4 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat4(String val) {
        // Uses the key that getAccountingFormat4 reads.
        h("AccountingFormat4", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat5 format.
     *
     * @return option value
     */
    public String getAccountingFormat5() {
        // Absent or null entries come back as "".
        Obj val = b.findObj("AccountingFormat5");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat5 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat5(String val) {
        // Same key as getAccountingFormat5. Keep both spellings identical.
        h("AccountingFormat5", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat6 format.
     *
     * @return option value
     */
    public String getAccountingFormat6() {
        // Missing or null yields "", which looks the same as an explicit empty value.
        Obj val = b.findObj("AccountingFormat6");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat6 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat6(String val) {
        // Must use the key that getAccountingFormat6 reads.
        h("AccountingFormat6", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat7 format.
     *
     * @return option value
     */
    public String getAccountingFormat7() {
        // Falls back to "" when nothing is stored or the stored object is null.
        Obj val = b.findObj("AccountingFormat7");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat7 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat7(String val) {
        // Uses the key that getAccountingFormat7 reads.
        h("AccountingFormat7", val);
        return this;
    }
    /**
     * Gets the override for the AccountingFormat8 format.
     *
     * @return option value
     */
    public String getAccountingFormat8() {
        // Unset or null reads as "".
        Obj val = b.findObj("AccountingFormat8");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the AccountingFormat8 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setAccountingFormat8(String val) {
        // Same key as getAccountingFormat8. Change both together.
        h("AccountingFormat8", val);
        return this;
    }
    /**
     * Gets the override for the CurrencyFormat1 format.
     *
     * @return option value
     */
    public String getCurrencyFormat1() {
        // Absent or null gives "", so an unset override and an empty one look alike.
        Obj val = b.findObj("CurrencyFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the CurrencyFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setCurrencyFormat1(String val) {
        // The key must match the one in getCurrencyFormat1.
        h("CurrencyFormat1", val);
        return this;
    }
    /**
     * Gets the override for the CurrencyFormat2 format.
     *
     * @return option value
     */
    public String getCurrencyFormat2() {
        // Returns "" for a missing or null entry.
        Obj val = b.findObj("CurrencyFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the CurrencyFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setCurrencyFormat2(String val) {
        // Uses the key that getCurrencyFormat2 reads.
        h("CurrencyFormat2", val);
        return this;
    }
    /**
     * Gets the override for the CurrencyFormat3 format.
     *
     * @return option value
     */
    public String getCurrencyFormat3() {
        // Missing or null yields "", the same as an explicit empty string.
        Obj val = b.findObj("CurrencyFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the CurrencyFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setCurrencyFormat3(String val) {
        // Same key as getCurrencyFormat3. Keep both identical.
        h("CurrencyFormat3", val);
        return this;
    }
    /**
     * Gets the override for the CurrencyFormat4 format.
     *
     * @return option value
     */
    public String getCurrencyFormat4() {
        // Falls back to "" when the key is absent or null.
        Obj val = b.findObj("CurrencyFormat4");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the CurrencyFormat4 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setCurrencyFormat4(String val) {
        // Must use the key that getCurrencyFormat4 reads.
        h("CurrencyFormat4", val);
        return this;
    }
    /**
     * Gets the override for the DateFormat1 format.
     *
     * @return option value
     */
    public String getDateFormat1() {
        // Absent or null gives "", so unset and empty read the same.
        Obj val = b.findObj("DateFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the DateFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setDateFormat1(String val) {
        // Uses the key that getDateFormat1 reads.
        h("DateFormat1", val);
        return this;
    }
    /**
     * Gets the override for the DateFormat2 format.
     *
     * @return option value
     */
    public String getDateFormat2() {
        // A missing or null entry comes back as "".
        Obj val = b.findObj("DateFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the DateFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setDateFormat2(String val) {
        // Same key as getDateFormat2. Change both together.
        h("DateFormat2", val);
        return this;
    }
    /**
     * Gets the override for the DateFormat3 format.
     *
     * @return option value
     */
    public String getDateFormat3() {
        // Returns "" when unset or null.
        Obj val = b.findObj("DateFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the DateFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setDateFormat3(String val) {
        // The key must match the one in getDateFormat3.
        h("DateFormat3", val);
        return this;
    }
    /**
     * Gets the override for the DateFormat4 format.
     *
     * @return option value
     */
    public String getDateFormat4() {
        // Missing or null yields "", which cannot be told apart from an empty override.
        Obj val = b.findObj("DateFormat4");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the DateFormat4 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setDateFormat4(String val) {
        // Uses the key that getDateFormat4 reads.
        h("DateFormat4", val);
        return this;
    }
    /**
     * Gets the override for the DatetTimeFormat format.
     *
     * @return option value
     */
    public String getDatetTimeFormat() {
        // The key is spelled "DatetTimeFormat". The setter below must use the same spelling, or
        // the value is never read back.
        Obj val = b.findObj("DatetTimeFormat");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the DatetTimeFormat format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setDatetTimeFormat(String val) {
        // Must stay character for character equal to the key in getDatetTimeFormat.
        h("DatetTimeFormat", val);
        return this;
    }
    /**
     * Gets the override for the FixedNumberFormat1 format.
     *
     * @return option value
     */
    public String getFixedNumberFormat1() {
        // Absent or null gives "", so unset and empty look the same.
        Obj val = b.findObj("FixedNumberFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FixedNumberFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFixedNumberFormat1(String val) {
        // Uses the key that getFixedNumberFormat1 reads.
        h("FixedNumberFormat1", val);
        return this;
    }
    /**
     * Gets the override for the FixedNumberFormat2 format.
     *
     * @return option value
     */
    public String getFixedNumberFormat2() {
        // Falls back to "" for a missing or null entry.
        Obj val = b.findObj("FixedNumberFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FixedNumberFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFixedNumberFormat2(String val) {
        // Same key as getFixedNumberFormat2. Keep both identical.
        h("FixedNumberFormat2", val);
        return this;
    }
    /**
     * Gets the override for the FixedNumberFormat3 format.
     *
     * @return option value
     */
    public String getFixedNumberFormat3() {
        // Returns "" when the key is unset or null.
        Obj val = b.findObj("FixedNumberFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FixedNumberFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFixedNumberFormat3(String val) {
        // The key must match the one in getFixedNumberFormat3.
        h("FixedNumberFormat3", val);
        return this;
    }
    /**
     * Gets the override for the FixedNumberFormat4 format.
     *
     * @return option value
     */
    public String getFixedNumberFormat4() {
        // Missing or null yields "", the same as an explicit empty value.
        Obj val = b.findObj("FixedNumberFormat4");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FixedNumberFormat4 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFixedNumberFormat4(String val) {
        // Uses the key that getFixedNumberFormat4 reads.
        h("FixedNumberFormat4", val);
        return this;
    }
    /**
     * Gets the override for the FractionNumberFormat1 format.
     *
     * @return option value
     */
    public String getFractionNumberFormat1() {
        // Absent or null gives "", so unset and empty read alike.
        Obj val = b.findObj("FractionNumberFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FractionNumberFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFractionNumberFormat1(String val) {
        // Same key as getFractionNumberFormat1. Change both together.
        h("FractionNumberFormat1", val);
        return this;
    }
    /**
     * Gets the override for the FractionNumberFormat2 format.
     *
     * @return option value
     */
    public String getFractionNumberFormat2() {
        // A missing or null entry comes back as "".
        Obj val = b.findObj("FractionNumberFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the FractionNumberFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setFractionNumberFormat2(String val) {
        // Must use the key that getFractionNumberFormat2 reads.
        h("FractionNumberFormat2", val);
        return this;
    }
    /**
     * Gets the override for the PercentageFormat1 format.
     *
     * @return option value
     */
    public String getPercentageFormat1() {
        // Returns "" when unset or null.
        Obj val = b.findObj("PercentageFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the PercentageFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setPercentageFormat1(String val) {
        // Uses the key that getPercentageFormat1 reads.
        h("PercentageFormat1", val);
        return this;
    }
    /**
     * Gets the override for the PercentageFormat2 format.
     *
     * @return option value
     */
    public String getPercentageFormat2() {
        // Missing or null yields "", which is indistinguishable from an empty override.
        Obj val = b.findObj("PercentageFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the PercentageFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setPercentageFormat2(String val) {
        // Same key as getPercentageFormat2. Keep both identical.
        h("PercentageFormat2", val);
        return this;
    }
    /**
     * Gets the override for the ScientificNumberFormat1 format.
     *
     * @return option value
     */
    public String getScientificNumberFormat1() {
        // Absent or null gives "".
        Obj val = b.findObj("ScientificNumberFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the ScientificNumberFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setScientificNumberFormat1(String val) {
        // The key must match the one in getScientificNumberFormat1.
        h("ScientificNumberFormat1", val);
        return this;
    }
    /**
     * Gets the override for the ScientificNumberFormat2 format.
     *
     * @return option value
     */
    public String getScientificNumberFormat2() {
        // Falls back to "" when the key is missing or null.
        Obj val = b.findObj("ScientificNumberFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the ScientificNumberFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setScientificNumberFormat2(String val) {
        // Uses the key that getScientificNumberFormat2 reads.
        h("ScientificNumberFormat2", val);
        return this;
    }
    /**
     * Gets the override for the TextFormat format.
     *
     * @return option value
     */
    public String getTextFormat() {
        // Unset or null reads as "", the same as an empty override.
        Obj val = b.findObj("TextFormat");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TextFormat format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTextFormat(String val) {
        // Same key as getTextFormat. Change both together.
        h("TextFormat", val);
        return this;
    }
    /**
     * Gets the override for the TimeFormat1 format.
     *
     * @return option value
     */
    public String getTimeFormat1() {
        // Returns "" for a missing or null entry.
        Obj val = b.findObj("TimeFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeFormat1(String val) {
        // Must use the key that getTimeFormat1 reads.
        h("TimeFormat1", val);
        return this;
    }
    /**
     * Gets the override for the TimeFormat2 format.
     *
     * @return option value
     */
    public String getTimeFormat2() {
        // Absent or null gives "", so unset and empty look alike.
        Obj val = b.findObj("TimeFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeFormat2(String val) {
        // Uses the key that getTimeFormat2 reads.
        h("TimeFormat2", val);
        return this;
    }
    /**
     * Gets the override for the TimeFormat3 format.
     *
     * @return option value
     */
    public String getTimeFormat3() {
        // Missing or null yields "".
        Obj val = b.findObj("TimeFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeFormat3(String val) {
        // Same key as getTimeFormat3. Keep both identical.
        h("TimeFormat3", val);
        return this;
    }
    /**
     * Gets the override for the TimeFormat4 format.
     *
     * @return option value
     */
    public String getTimeFormat4() {
        // Falls back to "" when nothing is stored or the stored object is null.
        Obj val = b.findObj("TimeFormat4");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeFormat4 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeFormat4(String val) {
        // The key must match the one in getTimeFormat4.
        h("TimeFormat4", val);
        return this;
    }
    /**
     * Gets the override for the TimeSpanFormat1 format.
     *
     * @return option value
     */
    public String getTimeSpanFormat1() {
        // Absent or null gives "", the same as an explicit empty value.
        Obj val = b.findObj("TimeSpanFormat1");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeSpanFormat1 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeSpanFormat1(String val) {
        // Uses the key that getTimeSpanFormat1 reads.
        h("TimeSpanFormat1", val);
        return this;
    }
    /**
     * Gets the override for the TimeSpanFormat2 format.
     *
     * @return option value
     */
    public String getTimeSpanFormat2() {
        // Returns "" when unset or null.
        Obj val = b.findObj("TimeSpanFormat2");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeSpanFormat2 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeSpanFormat2(String val) {
        // Same key as getTimeSpanFormat2. Change both together.
        h("TimeSpanFormat2", val);
        return this;
    }
    /**
     * Gets the override for the TimeSpanFormat3 format.
     *
     * @return option value
     */
    public String getTimeSpanFormat3() {
        // Missing or null yields "", so unset and empty cannot be told apart.
        Obj val = b.findObj("TimeSpanFormat3");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the override for the TimeSpanFormat3 format.
     *
     * @param val Option value
     * @return self object
     */
    public OfficeLocaleOverrides setTimeSpanFormat3(String val) {
        // Must use the key that getTimeSpanFormat3 reads.
        h("TimeSpanFormat3", val);
        return this;
    }

}
