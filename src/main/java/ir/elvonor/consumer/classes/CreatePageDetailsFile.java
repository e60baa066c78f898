/*
 * Builds a JSON description of one page from its name, title and shown flag. The result is an
 * outer object with the page fields plus a ChangeLog array holding one inner object with the same
 * fields. The stored Context is used only to show an error toast when a put fails.
 */
package ir.elvonor.consumer.classes;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePageDetailsFile {
    private Context mContext;

    public CreatePageDetailsFile(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * For title "Home", Help becomes "<body>", three blank lines, "<h1>Home</h1>", a blank line,
     * "<p>Home</p>", a blank line and "</body>". The title is inserted as is, with no HTML
     * escaping, and a null title becomes the text "null".
     */
    public JSONObject CreatePageDetails(String name, String title,boolean IsShowed) {
        JSONObject oneItem = new JSONObject();
        try {
            oneItem.put("Name", name);
            oneItem.put("Title", title);
            oneItem.put("Url", "");
            oneItem.put("Help", "<body>\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "<h1>" + title + "</h1>\n" +
                    "\n" +
                    "<p>" + title + "</p>\n" +
                    "\n" +
                    "</body>");
            // IsActive is the string "True", whereas IsShowed is stored as a JSON boolean.
            oneItem.put("IsActive", "True");
            oneItem.put("CreatedDateTime", "");
            oneItem.put("CreatedUserName", "");
            oneItem.put("ModifiedDateTime", "");
            oneItem.put("ModifiedUserName", "");
            oneItem.put("IsShowed", IsShowed);
        } catch (JSONException e) {
            Toast.makeText(mContext, "خطا در بارگذاری صفحه", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // This runs even if the block above failed, so the array may hold a partly filled item.
        JSONArray changelog1 = new JSONArray();
        changelog1.put(oneItem);
        JSONObject changelogItem1 = new JSONObject();
        try {
            changelogItem1.put("Name", name);
            changelogItem1.put("Title", title);
            changelogItem1.put("Url", "");
            changelogItem1.put("Help", "<body>\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "<h1>" + title + "</h1>\n" +
                    "\n" +
                    "<p>" + title + "</p>\n" +
                    "\n" +
                    "</body>");
            changelogItem1.put("IsActive", "True");
            changelogItem1.put("CreatedDateTime", "");
            changelogItem1.put("CreatedUserName", "");
            changelogItem1.put("ModifiedDateTime", "");
            changelogItem1.put("ModifiedUserName", "");
            changelogItem1.put("IsShowed", IsShowed);
            changelogItem1.put("ChangeLog", changelog1);
        } catch (JSONException e) {
            Toast.makeText(mContext, "خطا در بارگذاری صفحه", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Always returns the outer object, never null, even after an error toast.
        return changelogItem1;
    }
}
