package sa.ixridex.countrypicker;

/**
 * On select country listener
 */
public interface CountryPickerListener {
    /**
     * Called with the display name and code of the country the user picked.
     */
    public abstract void onSelectCountry(String name, String code);
}
