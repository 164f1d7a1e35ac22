/*
 * Reads a downloaded magazine's book JSON on a background thread and checks that it has a
 * non-empty "contents" array. It then builds a BookJson with the publication's name and title, the
 * trial flag, and the optional sections and metadata files. On the main thread the result goes to
 * JsonBookHolder, and only a non-null result notifies the mandator with this task's id. Any
 * exception while reading or parsing the main file gives null instead of ending the task with an
 * error.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.telleria.multikiosk.R;

public class BookJsonParserTask extends AsyncTask<String, Long, BookJson> {


  private static final String LOG_TAG = "BookJsonParserTask";
  private static final String[] REQUIRED_PROPERTIES = new String[]{"contents"};
  private static final String CONTENTS_PROPERTY = "contents";
  private GindMandator mandator;
  private int taskId;
  private Publication publication;
  private Context context;
  private String magazinesDirectory;
  private boolean isTrial;

  public BookJsonParserTask(Context context, Publication publication, GindMandator mandator, int taskId, boolean isTrial) {
    this.context = context;
    this.publication = publication;
    this.mandator = mandator;
    this.taskId = taskId;
    this.isTrial = isTrial;
    magazinesDirectory = Configuration.getMagazinesDirectory(context);
  }

  @Override
  protected BookJson doInBackground(String... downloadFolders) {
    try {
      Log.d(LOG_TAG, "Will parse the BookJson from the file system.");
      // Only the first argument is used, as a folder under the magazines directory; for example,
      // execute("issue1") reads magazinesDirectory/issue1/ plus the file named by R.string.book.
      String folderName = downloadFolders[0];
      String rawJson = prepareRawBookJson(folderName);
      Log.d(LOG_TAG, "Book.json read from file: " + rawJson);

      BookJson book = null;
      // The text is parsed here only to check its structure; prepareBookJson parses it again into
      // the model.
      boolean bookJsonValid = validateJson(rawJson);

      if (bookJsonValid) {
        book = prepareBookJson(rawJson, folderName);
        // Sections and metadata are optional: failures to read them are logged inside the helpers
        // and the book is still returned.
        book = appendSectionsInfo(book, folderName);
        book = appendTtsInfo(book, folderName);
        book.setStringMagazineTitle(publication.getMagazineTitle());
      } else {
        Log.d(LOG_TAG, "Book.json is NOT valid.");
      }

      return book;

    } catch (Exception e) {
      Log.e(LOG_TAG, "Error parsing the book.json.", e);
    }

    return null;
  }

  private String prepareRawBookJson(String folderName) throws IOException {
    String fullMagazinePath = magazinesDirectory + File.separator;
    File bookFile = new File(fullMagazinePath + folderName + File.separator + context.getString(R.string.book));

    return prepareRawJsonString(bookFile);
  }
  private BookJson prepareBookJson(String rawJson, String folderName) throws ParseException, JSONException {

    BookJson book = new BookJson();
    // The second argument tells fromJson whether an index2.html file sits in the same folder as
    // the book file.
    book.fromJson(rawJson, index2Exists(folderName));
    book.setMagazineName(publication.getName());
    book.setTrial(isTrial);

    return book;
  }
  private boolean index2Exists(String folderName) {
    String fullMagazinePath = magazinesDirectory + File.separator;
    File file = new File(fullMagazinePath + folderName + File.separator + "index2.html");
    return file.exists();
  }
  private boolean validateJson(String rawJson)  {
    try {
      JSONObject bookJson = new JSONObject(rawJson);

      // A missing "contents" key fails hasRequiredProperties before getJSONArray runs, and a
      // "contents" value that is not an array throws JSONException, which is caught below as
      // invalid.
      if (hasRequiredProperties(bookJson) && hasNonEmptyContentsArray(bookJson)) {
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }
  /**
   * Reads line by line and adds "\n" after each line, so the text always ends with a newline; the
   * bytes are decoded with the platform default charset.
   */
  private  String prepareRawJsonString( File jsonFile) throws IOException {
    FileInputStream bookStream = new FileInputStream(jsonFile);
    BufferedReader reader = new BufferedReader(new InputStreamReader(bookStream));
    StringBuilder rawJson = new StringBuilder();

    String line;
    while ((line = reader.readLine()) != null) {
      rawJson.append(line);
      rawJson.append("\n");
    }
    bookStream.close();

    return rawJson.toString();
  }
  private boolean hasRequiredProperties(JSONObject bookJson) {
    for (String prop : REQUIRED_PROPERTIES) {
      if (!bookJson.has(prop)) {
        Log.e(LOG_TAG, "Property missing from json: " + prop);
        return false;
      }
    }
    return true;
  }
  private boolean hasNonEmptyContentsArray(JSONObject bookJson) throws JSONException {
    JSONArray propertyArray = bookJson.getJSONArray(CONTENTS_PROPERTY);
    // For example, "contents": [] has length 0 and fails validation, while an array with one entry
    // passes.
    if (propertyArray.length() >= 1) {
      return true;
    }
    return false;
  }
  private BookJson appendSectionsInfo(BookJson book, String folderName) {
    try {
      String rawSections = prepareRawSectionsJson(folderName);

      if(StringUtils.isNotEmpty(rawSections)){
        book.addSections(rawSections);
      }
    } catch (IOException e) {
      Log.w(LOG_TAG, "Cannot parse sections");
    }

    return book;
  }
  private BookJson appendTtsInfo(BookJson book, String folderName) {
    try {
      String rawMetadata = prepareRawMetadata(folderName);

      if(StringUtils.isNotEmpty(rawMetadata)){
        book.addMetadata(rawMetadata);
      }
    } catch (IOException e) {
      Log.w(LOG_TAG, "Cannot parse sections");
    }

    return book;
  }
  /**
   * Unlike the sections file, the metadata file is checked for existence first, so a missing file
   * gives "" and no warning.
   */
  private String prepareRawMetadata(String folderName) throws IOException {
    String fullMagazinePath = magazinesDirectory + File.separator;
    File bookFile = new File(fullMagazinePath + folderName + File.separator + "metadata.json");

    if(bookFile.exists()){
      return prepareRawJsonString(bookFile);
    }

    return "";
  }
  private String prepareRawSectionsJson(String folderName) throws IOException {
    String fullMagazinePath = magazinesDirectory + File.separator;
    File bookFile = new File(fullMagazinePath + folderName + File.separator + context.getString(R.string.sections));

    // There is no existence check here: a missing sections file throws FileNotFoundException,
    // which appendSectionsInfo logs as a warning.
    return prepareRawJsonString(bookFile);
  }
  @Override
  protected void onPostExecute(BookJson book) {
    // The holder is set even when book is null, which replaces any book it held before with null.
    JsonBookHolder.INSTANCE.setBookJson(book);
    if (book == null) {
      Log.w(LOG_TAG, "BookJson is null for magazine: " + this.publication);
    } else {
      mandator.postExecute(taskId);
    }
  }
}
