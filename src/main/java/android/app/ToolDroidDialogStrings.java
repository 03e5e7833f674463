/*
 * Fills a caller-supplied map with dialog settings. Each string in a fixed encoded table is
 * decoded by ToolDroidDialogEncryption.decrypt and stored under a fixed key such as "title" or
 * "okColor". Strings is the only entry point, and it writes into the map instead of returning
 * anything, so the caller owns the map and reads it afterwards. Any exception during the fill goes
 * to showError, which hands a text description to ToolDroidDialogException for display.
 */
package android.app;

import android.content.Context;

import java.util.HashMap;

public class ToolDroidDialogStrings {

  /**
   * Positions matter because Strings reads each index by hand: index 0 feeds "title" and index 22
   * feeds "animation". Inserting or reordering an entry shifts every later key unless the matching
   * put changes too. The same encoded text appears at indexes 17, 18 and 19, and again at 20 and
   * 21.
   */
  private static String[] encryptedStrings = {
      "LxaHnCO7I463FprNolQGwfdR9dtxhFmqTNcvTvm5Ceg=",                                                                              //title
      "YeSD5UgJQxMkNJYBHQLL0qT9R/8/BqmuIiuruMFhhwCEJ1nDIzXdnebdFzfQshiJLFBWmlWjtEAYQahz6PXjBB172VA83fietO+OkdwgKnw=",      //message
      "4G4bccl1724WhpAzYCh2pQ==",                                                                                                    //ok
      "4HeBtLYmBOSVYASKbnkTzg==",                                                                                                    //cancel
      "ETi2gPR1d1Im4bmyNLxQFIe6CG3ujLIKJ3jVTHZLjTg=",                                                                                //link
      "pfstYhhNO3fu0LLrOkU5EA==",                                                                                                    //titleColor
      "LW8RlkB8+jrvtJ+dwVPKvg==",                                                                                                    //messageColor
      "uMO/buU97nUtlNV4BaadrA==",                                                                                                    //okColor
      "I7flVljzeDPT8oXzRYn/bg==",                                                                                                    //cancelColor
      "Pmy8wFvpyDs4eFr18CcIZg==",                                                                                                    //dialogBackgroundColor
      "5wvcu0EHjprxU6J2E8OQGw==",                                                                                                    //titleTextSize
      "6b0EeOO0vIUhszLigmHlpQ==",                                                                                                    //messageTextSize
      "ITdaF8xLZmpoVqkCYz7Ajg==",                                                                                                    //okTextSize
      "zkyTcREYmou/rfGo33ueJw==",                                                                                                    //cancelTextSize
      "Rns3iQX27mFT9MI3QIxABQ==",                                                                                                    //dialogCornerRadius
      "A7z9F+mmvG3QyyJlF6f7gw==",                                                                                                    //dialogBackgroundDarkness
      "lMmddzzsKEu7gyBovTAUuw==",                                                                                                    //dialogShowTimes
      "Mz4jRmHb5hNLPP40xHPO+A==",                                                                                                    //dialogGravity
      "Mz4jRmHb5hNLPP40xHPO+A==",                                                                                                    //titlePosition
      "Mz4jRmHb5hNLPP40xHPO+A==",                                                                                                    //messagePosition
      "SchBrUH4qppPI4+7epjNiA==",                                                                                                    //disableScreenshot
      "SchBrUH4qppPI4+7epjNiA==",                                                                                                    //closeDialogWhenTouchedOutside
      "E7cSruYOuvdc3u7WzawlAA=="                                                                                                     //animation
  };

  /**
   * Puts 23 keys in array order and overwrites any values already stored under those keys. The
   * Context is used only when reporting a failure.
   */
  public final static void Strings(Context context, HashMap<String, Object> data) {
    // One try covers every put, so the first failure stops the fill and leaves a partial map. For
    // example, if decoding index 5 throws, the map keeps title, message, ok, cancel and link from
    // this call, and no key from titleColor onward is written. A null map fails on the first put
    // and is reported the same way.
    try {
      data.put("title", ToolDroidDialogEncryption.decrypt(encryptedStrings[0]));
      data.put("message", ToolDroidDialogEncryption.decrypt(encryptedStrings[1]));
      data.put("ok", ToolDroidDialogEncryption.decrypt(encryptedStrings[2]));
      data.put("cancel", ToolDroidDialogEncryption.decrypt(encryptedStrings[3]));
      data.put("link", ToolDroidDialogEncryption.decrypt(encryptedStrings[4]));
      data.put("titleColor", ToolDroidDialogEncryption.decrypt(encryptedStrings[5]));
      data.put("messageColor", ToolDroidDialogEncryption.decrypt(encryptedStrings[6]));
      data.put("okColor", ToolDroidDialogEncryption.decrypt(encryptedStrings[7]));
      data.put("cancelColor", ToolDroidDialogEncryption.decrypt(encryptedStrings[8]));
      data.put("dialogBackgroundColor", ToolDroidDialogEncryption.decrypt(encryptedStrings[9]));
      data.put("titleTextSize", ToolDroidDialogEncryption.decrypt(encryptedStrings[10]));
      data.put("messageTextSize", ToolDroidDialogEncryption.decrypt(encryptedStrings[11]));
      data.put("okTextSize", ToolDroidDialogEncryption.decrypt(encryptedStrings[12]));
      data.put("cancelTextSize", ToolDroidDialogEncryption.decrypt(encryptedStrings[13]));
      data.put("dialogCornerRadius", ToolDroidDialogEncryption.decrypt(encryptedStrings[14]));
      data.put("dialogBackgroundDarkness", ToolDroidDialogEncryption.decrypt(encryptedStrings[15]));
      data.put("dialogShowTimes", ToolDroidDialogEncryption.decrypt(encryptedStrings[16]));
      data.put("dialogGravity", ToolDroidDialogEncryption.decrypt(encryptedStrings[17]));
      data.put("titlePosition", ToolDroidDialogEncryption.decrypt(encryptedStrings[18]));
      data.put("messagePosition", ToolDroidDialogEncryption.decrypt(encryptedStrings[19]));
      data.put("disableScreenshot", ToolDroidDialogEncryption.decrypt(encryptedStrings[20]));
      data.put("closeDialogWhenTouchedOutside", ToolDroidDialogEncryption.decrypt(encryptedStrings[21]));
      data.put("animation", ToolDroidDialogEncryption.decrypt(encryptedStrings[22]));
    } catch (Exception e) {
      // The exception is not rethrown, so the caller gets no signal beyond the shown report and
      // must cope with missing keys.
      showError(context, e);
    }
  }

  /**
   * Builds a new ToolDroidDialogException for each report and passes it one line of text prefixed
   * with "Strings: ".
   */
  private static void showError(Context context, Exception e) {
    ToolDroidDialogException ToolDroidDialogException = new ToolDroidDialogException();
    // String concatenation turns a null cause or null message into the word "null". An exception
    // with no cause therefore yields "Strings: null " followed by its message.
    ToolDroidDialogException.show(context, "Strings: " + e.getCause() + " " + e.getMessage());
  }
}
