/*
 * Builds a reader's view of one edition from three JSON inputs. fromJson fills the ordered page
 * list (contents) and orientation. addSections then parses sections and articles, matching each
 * article URL to a page index in contents. addMetadata loads Gson metadata, which the per-page
 * getters read for text-to-speech, titles, authors and sharing. Call fromJson before addSections,
 * or every article number falls back to 0; call addMetadata before getShareURL, which reads
 * metadata without a null check.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.annotations.Nullable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.telleria.multikiosk.R;

public class BookJson
{
    /**
     * The keys are case-sensitive as written: "Sections", "Url" and "Image" are capitalised, while
     * the rest are lower case.
     */
    private static final String ARTICLES_PROPERTY = "articles";
    private static final String SECTIONS_PROPERTY = "Sections";
    private static final String NAME_PROPERTY = "name";
    /**
     * TTS_PROPERTY holds the same key as ARTICLES_PROPERTY.
     */
    private static final String TTS_PROPERTY = "articles";
    private static final String URL_PROPERTY = "Url";
    private static final String IMAGE_PROPERTY = "Image";
    private static final String CONTENTS_PROPERTY = "contents";
    private static final String ORIENTATION_PROPERTY = "orientation";

    private boolean isTrial = false;
    private String magazineName;
    /**
     * This starts as an empty string, not null, until setStringMagazineTitle replaces it.
     */
    @Nullable private String stringMagazineTitle = "";
    private List<String> contents = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    private Metadata metadata;
    private String orientation = "";


    public String getOrientation() {
       return orientation;
    }

    public List<String> getContents()
    {
        return contents;
    }


    public String getMagazineName()
    {
        return magazineName;
    }


    public void setMagazineName(String magazineName)
    {
        this.magazineName = magazineName;
    }


    public List<Section> getSections()
    {
        return sections;
    }

    /**
     * Both "orientation" and "contents" must be present, or JSONException is thrown. contents is
     * replaced rather than appended to, so a second call discards the earlier pages.
     */
    public void fromJson(String json, boolean shouldAddIndex2) throws JSONException, ParseException
    {
        JSONObject document = new JSONObject(json);

        orientation = document.getString(ORIENTATION_PROPERTY);
        JSONArray contents = document.getJSONArray(CONTENTS_PROPERTY);

        this.contents = new ArrayList<>();

        for(int i = 0; i < contents.length(); i++)
        {
            this.contents.add(contents.getString(i));
        }

        // This runs after the list is built, so the insert at position 1 shifts every later page
        // up by one.
        addIndex2(shouldAddIndex2, contents);
    }

    public String getEditionNameString() {
        if (metadata == null)
            return "";
        return metadata.getEditionTitle();
    }

    /**
     * When the flag is set, the raw array must hold at least two entries, or getString(1) throws
     * JSONException. When the flag is false, the && skips that check. For example,
     * ["index.html","a.html"] with true becomes ["index.html","index2.html","a.html"].
     */
    private void addIndex2(boolean shouldAddIndex2, JSONArray contents) throws JSONException
    {
        if(shouldAddIndex2 && !"index2.html".equals(contents.getString(1)))
        {
            this.contents.add(1, "index2.html");
        }
    }

    /**
     * Sections are appended and never cleared, so repeated calls accumulate. Article numbers
     * depend on contents already being filled by fromJson.
     */
    public void addSections(String json)
    {
        try
        {
            JSONObject document = new JSONObject(json);
            JSONArray sections = document.getJSONArray(BookJson.SECTIONS_PROPERTY);

            for(int i = 0; i < sections.length(); i++)
            {
                Section section = parseSection(sections.getJSONObject(i));
                this.sections.add(section);
            }
        }
        catch (JSONException e)
        {
            // sections are optional; keep whatever was parsed so far
        }
    }

    /**
     * If Gson throws on bad syntax, the assignment never happens, so metadata keeps its earlier
     * value, possibly null.
     */
    public void addMetadata(String json) {
        Gson gson = new Gson();

        try {
            metadata = gson.fromJson(json, Metadata.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        }

    }

    private Section parseSection(JSONObject section) throws JSONException
    {
        String name = section.getString(NAME_PROPERTY);
        Section sec = new Section(name);

        JSONArray articles = section.getJSONArray(ARTICLES_PROPERTY);

        for(int j = 0; j < articles.length(); j++)
        {
            Article a = parseArticle(articles.getJSONObject(j));
            sec.addArticle(a);
        }
        return sec;
    }

    /**
     * The number is a page index in contents. A result of 0 triggers a retry with every "html" in
     * the URL turned into "pub". For example, url "a.html" against contents
     * ["index.html","x.html","a.pub"] first finds nothing, then matches "a.pub" and returns 2.
     */
    private Article parseArticle(JSONObject article) throws JSONException
    {
        String url = article.getString(URL_PROPERTY);
        String image = article.getString(IMAGE_PROPERTY);
        int number = findArticleNumber(url);
        if(number == 0)
        {
            number = findArticleNumber(url.replace("html", "pub"));
        }
        return new Article(url, image, number);
    }

    /**
     * A linear scan returns the first index whose entry equals name, directly or after turning
     * "html" into "pub". Null entries are skipped. No match gives 0, which cannot be told apart
     * from a real match at index 0.
     */
    private int findArticleNumber(String name)
    {
        String contentName;

        for(int i = 0; i < contents.size(); i++)
        {
            contentName = contents.get(i);
            if((contentName != null) && ((contentName.equals(name) || (contentName.replace("html", "pub").equals(name)))))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * pageNumber is 1-based: page 1 reads article 0, and page N reads article N - 1.
     */
    public String getTtsString(int pageNumber)
    {
        String tmp="";
        // The guard keeps the index in range for positive pages. For example, with 3 articles,
        // page 3 reads index 2, while page 4 or page 0 returns "".
        if (metadata != null && metadata.getArticles() != null && metadata.getArticles().size() >= pageNumber && pageNumber != 0) {
            tmp = metadata.getArticles().get(pageNumber-1).getText();
        }
        return tmp;
    }

    public String getArticleTitle(int pageNumber) {
        String tmp="";
        if (metadata != null && metadata.getArticles() != null && metadata.getArticles().size() >= pageNumber && pageNumber != 0) {
            tmp = metadata.getArticles().get(pageNumber-1).getTitle();
        }
        return tmp;
    }

    public String getAuthors(int pageNumber) {
        String tmp="";
        if (metadata != null && metadata.getArticles() != null && metadata.getArticles().size() >= pageNumber && pageNumber != 0) {
            // Non-empty authors are joined, each followed by a space. For example, ["A","","B"]
            // yields "A B " with a trailing space.
            for (String s : metadata.getArticles().get(pageNumber - 1).getAuthors()) {
                if (StringUtils.isNotEmpty(s))
                    tmp = tmp + s + " ";
            }
        }
        return tmp;
    }

    /**
     * currentPage is ignored; every page gets the same edition title.
     */
    public String getEditionTitle(int currentPage)
    {
        String tmp="";
        if (metadata != null) {
            tmp = metadata.getEditionTitle();
        }
        return tmp;
    }

    /**
     * Returns null without metadata or articles, or when pageNumber is below 1 or past the last
     * article.
     */
    public Art getShareData(int pageNumber) {
        if (metadata != null && metadata.getArticles() != null && pageNumber-1 >= 0 && metadata.getArticles().size() >= pageNumber) {
            return metadata.getArticles().get(pageNumber-1);
        }
        return null;
    }


    public boolean isTTSON(){
        // Text-to-speech needs more than one article; after that, the app's isTTSOn boolean
        // resource decides.
        if (metadata != null && metadata.getArticles() != null && metadata.getArticles().size() > 1) {
            return NewsstandApplication.getContext().getResources().getBoolean(R.bool.isTTSOn);
        }
        return false;
    }

    public boolean isSharingON(){
        // getShareURL runs only after metadata is known to be non-null, so this check never hits
        // the null dereference in getShareURL.
        if (metadata != null && metadata.getArticles() != null && !StringUtils.isEmpty(getShareURL())) {
            return true;
        }
        return false;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public String getShareURL() {
        return metadata.getSiteAddress();
    }

    public void setStringMagazineTitle(String magazineTitle) {
        this.stringMagazineTitle = magazineTitle;
    }

    public String getStringMagazineTitle() {
        return stringMagazineTitle;
    }
}
