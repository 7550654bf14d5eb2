/*
 * Keeps one shared PersonDetail for the fixed id in ID and makes sure it carries a logo bitmap.
 * get() builds it lazily, from Cache or as a fresh placeholder, and then takes the logo from
 * HeaderController's cache, the bundled icon or a background download. put() and isXTGroup() can
 * replace it with a group's first participant, which later get() calls then return.
 */
package com.dornemex.eas.eclite.model;

import android.graphics.Bitmap;
import android.os.Looper;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public class XTGroup {
    public static final String ID = "XT-10000";
    public static PersonDetail person;
    
    public static void load() {
        get();
    }
    
    public static PersonDetail get() {
        // Work happens only while nothing is stored; once set, the same object is returned even if
        // its logo is still null.
        if (person == null) {
            if (StoreManager.getInstance() != null) {
                person = Cache.getPersonDetail(ID);
            }
            if (person == null) {
                // On the placeholder path the bundled icon's bytes are written to the header
                // cache, so the next lookup for this photoId hits.
                person = new PersonDetail();
                person.id = ID;
                person.photoId = ID;
                try {
                    Bitmap b = null;
                    if ((b = HeaderController.Cache.getFromCache(person)) != null) {
                        person.logoBitmap = b;
                    } else {
                        person.logoBitmap = AndroidUtils.Image
                                .getBitmapFromResourceDrawable(R.drawable.icon);
                        HeaderController.Cache.cache(person,
                                AndroidUtils.Image.bitmap2bytes(person.logoBitmap));
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else {
                try {
                    Bitmap b = null;
                    if ((b = HeaderController.Cache.getFromCache(person)) != null) {
                        person.logoBitmap = b;
                    } else {
                        // The download runs on another thread, so get() may return with logoBitmap
                        // still null.
                        downloadLogo(person);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return person;
    }
    
    public static void put(Group g) {
        if (g == null)
            return;
        // Replaces the stored person when none is set, when the group's photoId differs, or when
        // it has no logo yet.
        if (person == null || !g.photoId.equals(person.photoId)
                || person.logoBitmap == null) {
            person = g.paticipant.get(0);
            if (person.logoBitmap == null) {
                try {
                    // A failing lookup is ignored; the logo stays null and falls through to the
                    // download below.
                    person.logoBitmap = HeaderController.Cache
                            .getFromCache(g.paticipant.get(0));
                } catch (Exception e) {
                    
                }
            }
            if (person.logoBitmap == null) {
                downloadLogo(person);
            }
        }
    }
    
    private static void downloadLogo(final PersonDetail g) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Gives the new thread a Looper, which Android requires before a Handler can be
                // created on that thread.
                Looper.prepare();
                HeaderController.doDownload(g);
            }
        }).start();
    }
    
    public static boolean isXTGroup(Group g) {
        boolean flag = false;
        if (!g.paticipant.isEmpty()) {
            PersonDetail tmp = g.paticipant.get(0);
            // A match also stores that participant as the shared person; an empty participant list
            // returns false.
            if (ID.equals(tmp.id)) {
                person = tmp;
                flag = true;
            }
        }
        return flag;
    }
}
