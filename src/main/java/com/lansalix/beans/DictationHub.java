/*
 * Holds the settings of a dictation hub upload target: fixed endpoint credentials set in the
 * constructor, plus the user's sound format, language, mail addresses, author abbreviation and
 * consent flags. Mail addresses are normalized on both set and get. Language converts between
 * stored integers and display string resources.
 */
package com.lansalix.beans;

import com.lansalix.R;

public class DictationHub {

    private final String username;
    private final String pwd;
    private final String url;

    private Soundformat soundformat;
    private Language language;
    private String authormail;
    private String recipientmail;
    private String authorabbreviation = "";
    private boolean active = false;
    private boolean gdpr = false;
    private boolean EUresident = false;
    private boolean marketing = false;

    public DictationHub(){
        // url, username and pwd are final and assigned only here, so every instance reports the
        // same endpoint and credentials.
        this.url = "https://dictation-hub.example/upload/hubupload.aspx";
        this.username = "YOUR_HUB_USERNAME";
        this.pwd = "YOUR_HUB_PASSWORD";
    }

    public enum Soundformat{
        DSS,
        MP3,
        WAV
    }

    public Soundformat[] getSoundformats(){
       // Returns a new array on each call, listing the formats in declaration order.
       return new Soundformat[]{Soundformat.DSS, Soundformat.MP3, Soundformat.WAV};
    }

    public Language[] getLanguages(){
        // This list puts German first, which differs from the enum's declaration order and from
        // the 1–5 values.
        return new Language[]{Language.German, Language.English, Language.French, Language.Spanish, Language.Dutch};
    }

    public Soundformat getSoundformat() {
        return soundformat;
    }

    public void setSoundformat(Soundformat soundformat) {
        this.soundformat = soundformat;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getRecipientmail() {
        recipientmail = recipientmail.replaceAll(" ","").trim();
        return recipientmail;
    }

    public void setRecipientmail(String recipientmail) {
        this.recipientmail = recipientmail.replaceAll(" ","").trim();
    }


    public String getAuthormail() {
        // Uses the same normalization as getRecipientmail and also stores the result back.
        authormail = authormail.replaceAll(" ","").trim();
        return authormail;
    }

    public void setAuthormail(String authormail) {
        this.authormail = authormail.replaceAll(" ","").trim();
    }


    public void setAuthorabbreviation(String authorabbreviation){
        this.authorabbreviation = authorabbreviation;
    }


    public String getAuthorabbreviation(){
        return this.authorabbreviation;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDHgdpr(boolean gdprState){
        this.gdpr = gdprState;
    }

    public void setEUresident(boolean EUState){
        this.EUresident = EUState;
    }

    public void setDHmarketing(boolean markState){
        this.marketing = markState;
    }

    /**
     * These getters box primitive flags, so they never return null.
     */
    public Boolean getDHgdpr(){
        return this.gdpr;
    }

    public Boolean getEUresident(){
        return this.EUresident;
    }

    public Boolean getDHmarketing(){
        return this.marketing;
    }



    public enum Language{
        English(1, R.string.english),
        German(2, R.string.german),
        French(3, R.string.french),
        Spanish(4, R.string.spanish),
        Dutch(5, R.string.dutch);

        /**
         * _Value is the integer stored for the language; _StringId is the resource id of its
         * display name.
         */
        private int _Value;
        private int _StringId;

        Language(int value, int stringId) {
            _Value = value;
            _StringId = stringId;
        }

        public int getIntValue() {
            return _Value;
        }

        public int getDisplayStringId() {
            return _StringId;
        }

        public static Language loadFromInt(int value) {
            // Unknown values fall back to English, both here and in the default branch.
            Language ret = English;
            switch (value) {

                case 1:
                // Each language also accepts one R.id constant besides its 1–5 value, e.g.
                // R.id.date yields English; these ids must differ from 1–5 and from each other,
                // since duplicate case labels do not compile.
                case R.id.date:
                    ret = English;
                    break;

                case 2:
                case R.id.datalistactivity_view:
                    ret = German;
                    break;

                case 3:
                case R.id.decor_content_parent:
                    ret = French;
                    break;

                case 4:
                case R.id.default_activity_button:
                    ret = Spanish;
                    break;

                case 5:
                case R.id.delete_menu:
                    ret = Dutch;
                    break;

                default:
                    ret = English;

            }

            return ret;
        }

    }


    public String getPwd() {
        return pwd;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

}
