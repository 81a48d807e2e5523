/*
 * Parses one comma-separated line into public fields and prints as the name with its plus-prefixed
 * calling code.
 */
package unnamed;

/**
 * A country of the phone entry: its name, ISO region and calling code, read from a
 * "name,ISO,code" line; num is its place in the list, priority 0 marks the main region of a
 * calling code.
 */
public class Country {
    public String mName;
    public String mCountryISO;
    public int mCountryCode;
    public String mCountryCodeStr;
    public int mNum;
    public int mPriority;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        mName = parts[0];
        mCountryISO = parts.length > 1 ? parts[1] : "";
        // The line "Canada,CA,1" gives code 1, "+1" and toString "Canada (+1)". With no third part
        // the code is 0, and a non-numeric code throws NumberFormatException.
        mCountryCode = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        mCountryCodeStr = "+" + mCountryCode;
        mNum = num;
    }

    @Override
    public String toString() {
        return mName + " (" + mCountryCodeStr + ")";
    }
}
