package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbetec.app.model.SectionModel;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.model.AbstractModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The lists shown by the screens, kept by type: 8 the favourites and 12 the ringtones (both saved
 * as JSON in the app's files, so they survive a restart), 14 all tracks, and the last list loaded
 * by each tab.
 */
public class FavoritesStore {
    private static final int[] savedTypes = {8, 12};
    private static FavoritesStore instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final SparseArray<ArrayList> lists = new SparseArray<>();

    private FavoritesStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One store per application: a new application (a new process) starts with a new store.
     */
    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FavoritesStore(context);
        }
        return instance;
    }

    private static boolean isSaved(int type) {
        for (int saved : savedTypes) {
            if (saved == type) return true;
        }
        return false;
    }

    private File getFile(int type) {
        return new File(context.getFilesDir(), "list_" + type + ".json");
    }

    /**
     * The list kept under the type, or null when none was put or loaded yet. The favourites and
     * ringtones are read from their file on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getCachedList(int type) {
        if (lists.get(type) == null && isSaved(type)) {
            loadCachedList(context, type);
        }
        return lists.get(type);
    }

    /**
     * Keeps the list of a tab, of the saved types or of all tracks (14). The lists of the detail
     * screens (11, 17) are not kept: those types are shared by every group's screen, so each one
     * loads its own. Nor is the queue page's (16): the queue is PlaybackManager's.
     */
    public synchronized void putCachedList(int type, ArrayList list) {
        if (type == 11 || type == 16 || type == 17) return;
        lists.put(type, list);
        if (isSaved(type)) {
            notifyTypeChanged(type);
        }
    }

    /**
     * Reads the saved list of the type from its file; a missing or unreadable file gives an empty
     * list. Types that are not saved are left as they are.
     */
    public synchronized void loadCachedList(Context context, int type) {
        if (!isSaved(type)) return;
        ArrayList<TrackModel> list = null;
        File file = getFile(type);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                Type listType = new TypeToken<ArrayList<TrackModel>>() {}.getType();
                list = gson.fromJson(reader, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lists.put(type, list != null ? list : new ArrayList<TrackModel>());
    }

    /**
     * The list of the type was changed in place: a saved type is written to its file again.
     */
    public synchronized void notifyTypeChanged(int type) {
        ArrayList list = lists.get(type);
        if (!isSaved(type) || list == null) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(type)), "UTF-8")) {
            gson.toJson(new ArrayList<Object>(list), writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean containsId(ArrayList<? extends AbstractModel> list, long id) {
        return indexOfId(list, id) >= 0;
    }

    public void setFavorite(ArrayList<? extends AbstractModel> list, long id, boolean isFavorite) {
        updateItemById(list, id, isFavorite);
    }

    /**
     * Marks the item with the id as favourite or not and returns its position, or -1.
     */
    public int updateItemById(ArrayList<? extends AbstractModel> list, long id, boolean isFavorite) {
        int position = indexOfId(list, id);
        if (position >= 0) {
            list.get(position).setFavorite(isFavorite);
        }
        return position;
    }

    private int indexOfId(ArrayList<? extends AbstractModel> list, long id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AbstractModel model = list.get(i);
                if (model != null && model.getId() == id) return i;
            }
        }
        return -1;
    }

    /**
     * The index letters of the list, each with the position of its first track: "&" for a name
     * that does not start with a letter from A to Z.
     */
    public SectionModel createSection(ArrayList<TrackModel> tracks) {
        if (tracks == null || tracks.size() == 0) return null;
        ArrayList<String> headers = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            String name = tracks.get(i).getName();
            String letter = AppConstants.alphabetIndex[0];
            if (name != null && name.trim().length() > 0) {
                char c = Character.toUpperCase(name.trim().charAt(0));
                if (c >= 'A' && c <= 'Z') letter = String.valueOf(c);
            }
            if (!headers.contains(letter)) {
                headers.add(letter);
                positions.add(i);
            }
        }
        return new SectionModel(headers.toArray(new String[0]), positions);
    }
}
