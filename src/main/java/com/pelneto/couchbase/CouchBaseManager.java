/*
 * Lazily opens the shared database on the first getInstance call, then reads, merges and deletes
 * documents whose ids come from Couchable.getKey. A save merges the new fields into the latest
 * revision instead of replacing the document, and the async variants run the same save on the
 * pool. A clean runs on the pool in two passes over one all-documents query. The first pass
 * collects the hashes listed by feed-list documents and deletes expired "-tp-" lists. The second
 * pass deletes "vp-" documents whose hash is no longer listed and every "v360-" document, and the
 * database is compacted afterwards. Reads, saves and deletes return early or give null when the
 * database could not be opened.
 */
package com.pelneto.couchbase;

import android.text.TextUtils;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;
import com.pelneto.Application;
import com.pelneto.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton around one Couchbase Lite database named "veoozcouch" (the newer code reaches it
 * through CouchbaseStore). Writes can be queued on a cached thread pool, and cleaning removes
 * stale feed documents.
 */
public class CouchBaseManager {
    /**
     * Static and shared by the singleton; it stays null when creating the manager or the database
     * failed, which the public accessors check before use.
     */
    private static Database database;
    private static CouchBaseManager INSTANCE;
    private ExecutorService pool;
    /**
     * Set to true by CleanTask when it starts running and back to false after compaction; cleanDb
     * reads it to decide whether to queue another clean.
     */
    private boolean cleaning_in_progress = false;

    private CouchBaseManager() {
        init();
        pool = Executors.newCachedThreadPool();
    }

    /**
     * Double-checked locking; the first call opens the database on the calling thread through the
     * constructor.
     */
    public static CouchBaseManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CouchBaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CouchBaseManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * On any failure it logs, returns null and leaves the database field null.
     */
    private static Database init() {
        if (database != null) {
            // already initialized
            return database;
        } else {
            // Create a manager
            Manager manager = null;
            try {
                // use default options
                manager = new Manager(new AndroidContext(Application.getContext()), Manager.DEFAULT_OPTIONS);
                Log.d("CouchBase",  "Manager created");
            } catch (IOException e) {
                Log.e("CouchBase", "Cannot create manager object");
                return null;
            }

            // Create a name for the database and make sure the name is legal
            String dbname = "veoozcouch";
            if (!Manager.isValidDatabaseName(dbname)) {
                Log.e("CouchBase", "Bad database name");
                return null;
            }

            // Create a new database
            try {
                database = manager.getDatabase(dbname);
                // A maximum revision tree depth of 1 keeps only the newest revision's history, so
                // repeated saves of the same id do not pile up old revisions.
                database.setMaxRevTreeDepth(1);
                Log.d("CouchBase","Database created");
            } catch (CouchbaseLiteException e) {
                Log.e("CouchBase", "Cannot get database");
                return null;
            }
            return database;
        }
    }

    public Database getDatabase()
    {
        return database;
    }

    public synchronized Map<String, Object> get(String id) {
        if (database == null || TextUtils.isEmpty(id)) {
            return null;
        }
        Document document = database.getDocument(id);
        // A document with no current revision was never saved or has been deleted; both cases give
        // null.
        if (document.getCurrentRevision() == null || document.getProperties() == null) {
            //can not find doc by provided id
            return null;
        }
        return document.getProperties();
    }

    /**
     * Returns the stored documents among ids, keyed by id in the order asked; missing or deleted
     * ones are left out. Null when there is no database.
     */
    public synchronized Map<String, Map<String, Object>> get(Collection<String> ids) {
        if (database == null || ids == null) {
            return null;
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (String id : ids) {
            Map<String, Object> properties = get(id);
            if (properties != null) {
                result.put(id, properties);
            }
        }
        return result;
    }

    public void save(final Couchable couchable) {
        save(couchable, false);
    }

    /**
     * Same behaviour as delete(String), keyed by the couchable's getKey; an id with no current
     * revision is left alone, and errors are printed, not thrown.
     */
    public void delete(Couchable couchable) {
        String id = couchable.getKey();
        if (database == null || TextUtils.isEmpty(id)) {
            return;
        }
        Document document = database.getDocument(id);
        try {
            if (document.getCurrentRevision() != null) {
                Log.d("deleted02", id);
                document.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String id) {
        if (database == null || TextUtils.isEmpty(id)) {
            return;
        }
        Document document = database.getDocument(id);
        try {
            if (document.getCurrentRevision() != null) {
                Log.d("deleted02", id);
                document.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without writing for a null couchable, an empty key, a missing database, or a null or
     * empty toMap result.
     */
    public void save(final Couchable couchable, boolean fourceUpdate) {
        if (couchable == null) {
            Log.e("Error", "couchable is null");
            return;
        }
        String id = couchable.getKey();
        if (database == null || TextUtils.isEmpty(id)) {
            return;
        }

        final Map<String, Object> docContent = couchable.toMap();
        if (docContent == null || docContent.size() <= 0) {
            return;
        }
        Document document = database.getDocument(id);
        try {
            // The updater merges rather than replaces: stored keys are kept and keys from toMap
            // overwrite them. For example, stored {a:1, b:2} saved with {b:3} becomes {a:1, b:3}.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getProperties();

                    properties.putAll(docContent);
                    newRevision.setProperties(properties);

                    return true;
                }
            });
            Log.d("CouchBaseManager", "Document written to database named " + database.getName() + " with ID = "
                    + document.getId());
        } catch (Exception e) {
            // Write failures are logged and not thrown, so callers cannot tell a failed save from
            // a successful one.
            Log.e("CouchBaseManager", "Cannot write document to database", e);
        }
    }

    /**
     * Saves one after another on the caller's thread; a null list throws a NullPointerException,
     * whereas saveListAsync checks for null first.
     */
    public void saveList(List<? extends Couchable> couchables) {
        for (Couchable couchable : couchables) {
            save(couchable);
        }
    }

    /**
     * Returns at once and the write runs on a pool thread; a null couchable is ignored.
     */
    public void saveAsync(final Couchable couchable, boolean fourceUpdate) {
        if (couchable != null) {
            pool.submit(new SaveTask(couchable, fourceUpdate));
        }
    }

    public void saveListAsync(final List<? extends Couchable> couchables) {
        if (couchables != null && !couchables.isEmpty()) {
            // The whole list goes into one task, so its items are saved in list order.
            pool.submit(new SaveListTask(couchables));
        }
    }

    public void cleanDb() {
        // The flag only changes once a CleanTask starts running, so this check sees only a clean
        // that is already under way.
        if (!cleaning_in_progress) {
            pool.submit(new CleanTask());
        }
    }

    public class SaveTask implements Runnable {
        Couchable couchable;
        boolean fourceUpdate = false;

        public SaveTask(Couchable couchable, boolean fourceUpdate) {
            this.couchable = couchable;
            this.fourceUpdate = fourceUpdate;
        }

        @Override
        public void run() {
            CouchBaseManager.this.save(couchable, fourceUpdate);
        }

    }


    public class SaveListTask implements Runnable {
        List<? extends Couchable> couchableList;

        public SaveListTask(List<? extends Couchable> couchableList) {
            this.couchableList = couchableList;
        }

        @Override
        public void run() {
            CouchBaseManager.this.saveList(couchableList);
        }

    }

    public class CleanTask implements Runnable {

        @Override
        public void run() {
            try {
                CouchBaseManager.getInstance().cleaning_in_progress = true;
                Log.d("Couchbase clean", "Couchbase documents cleaning_in_progress started...");
                // Documents are deleted before compaction so that compaction can reclaim the space
                // they used.
                cleanDocuments();
                Log.d("Couchbase clean", "Couchbase documents cleaning_in_progress Completed!");
                Log.d("Couchbase clean", "Couchbase compaction started...");
                CouchBaseManager.getInstance().getDatabase().compact();
                CouchBaseManager.getInstance().cleaning_in_progress = false;
                Log.d("Couchbase clean", "Couchbase compaction completed!");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cleanDocuments() {
        try {
            Database mDb = getDatabase();
            if (mDb != null) {
                Query query = mDb.createAllDocumentsQuery();
                // ALL_DOCS mode lists every current document, so one run covers feed lists, "vp-"
                // and "v360-" documents together.
                query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
                QueryEnumerator queryEnumerator = query.run();
                // The first pass reads the whole enumerator and may already delete expired "-tp-"
                // documents.
                Set<String> feedHashes = getFeedHashesList(queryEnumerator);
                // Rewinds the enumerator so the second loop sees every row again.
                queryEnumerator.reset();
                for (Iterator<QueryRow> it = queryEnumerator; it.hasNext(); ) {
                    QueryRow row = it.next();
                    Log.d("Couchbase", row.getDocumentId());
                    try {
                        // The hash is the id with every "vp-" removed, for example "vp-abc" gives
                        // "abc"; the document is kept only if some feed list still names that
                        // hash.
                        if (row.getDocumentId().startsWith("vp-")) {
                            Document doc = row.getDocument();
                            CouchBaseManager.getInstance().get(doc.getId());
                            if (!feedHashes.contains(row.getDocumentId().replaceAll("vp-", ""))) {
                                Log.d("deleted2", row.getDocumentId());
                                mDb.getDocument(doc.getId()).delete();
                            }
                        } else if (row.getDocumentId().startsWith("v360-")) {
                            Log.d("deleted3", row.getDocumentId());
                            mDb.getDocument(row.getDocument().getId()).delete();
                        }
                    } catch (Exception e) {
                        // The catch is per row, so one failing delete does not stop the remaining
                        // rows.
                        e.printStackTrace();
                    }
                }
                feedHashes.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are matched with contains, so each marker counts anywhere in the id. Hashes are gathered
     * only when a document's "hashes" value is an ArrayList, and its entries are taken as strings.
     */
    private Set<String> getFeedHashesList(QueryEnumerator queryEnumerator) {
        Set<String> result = new HashSet<String>();
        try {
            for (Iterator<QueryRow> it = queryEnumerator; it.hasNext(); ) {
                QueryRow row = it.next();
                String id = row.getDocumentId();
                Log.d("Couchbase", id);
                if (id.contains("-my-") || id.contains("-tp-") || id.contains("-ts-") || id.contains("ss-")) {
                    Document doc = database.getDocument(id);
                    if (id.contains("-tp-")) {
                        // An expired "-tp-" list is deleted and adds no hashes, so "vp-" documents
                        // that only it referenced are removed in the second pass.
                        if (isExpaired(id)) {
                            Log.d("deleted1", row.getDocumentId());
                            doc.delete();
                            continue;
                        }
                    }
                    if (doc.getProperties() != null && !doc.getProperties().isEmpty()) {
                        Map<String, Object> postProps = doc.getProperties();
                        if (postProps.containsKey("hashes") && postProps.get("hashes") instanceof ArrayList) {
                            result.addAll((ArrayList<String>) postProps.get("hashes"));
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives true when the document is missing or empty. With updated_at present, it gives false
     * when updated_at is non-zero and not older than the cutoff that
     * TimeUtils.getTimestamp(expire_in) returns, and true otherwise, including when updated_at is
     * 0. It gives false when updated_at is absent or when reading either value throws.
     */
    private boolean isExpaired(String id) {
        boolean isDel = false;
        Document doc = database.getDocument(id);
        if (doc.getProperties() == null || doc.getProperties().isEmpty()) {
            return true;
        }
        Map<String, Object> postProps = doc.getProperties();
        try {
            if (postProps.containsKey("updated_at")) {
                // Casting an Object to long needs a stored Long; an Integer here throws
                // ClassCastException, which is caught and leads to false, as does a missing or
                // non-numeric "cache_expire_in" preference.
                long updatedAt = (long) postProps.get("updated_at");
                int expire_in = Integer.parseInt(Application.getPreferences()
                        .getSharedPreference("cache_expire_in"));
                if (updatedAt != 0 && TimeUtils.getTimestamp(expire_in) <= updatedAt) {
                    return false;
                }
                isDel = true;

            }
        } catch (Exception e) {

        }
        return isDel;
    }


    /**
     * Returns the "json_Content" property converted with toString. It gives null when there is no
     * current revision, the properties are empty, or the key is absent or null.
     */
    public String getJsonContent(String id) {
        if (database == null || TextUtils.isEmpty(id)) {
            return null;
        }
        String jsonData = null;
        Document retrievedDocument = database.getDocument(id);
        Log.d("CouchBaseManager", "Doc Id ::: " + retrievedDocument.getId());
        if (retrievedDocument.getCurrentRevision() == null) {
            Log.d("CouchBaseManager", "Current revision is null");
        } else {
            Log.d("CouchBaseManager", "Current revision is "
                    + retrievedDocument.getCurrentRevision());
            if (retrievedDocument == null || retrievedDocument.getProperties() == null
                    || retrievedDocument.getProperties().isEmpty()) {
                //proper document not available
                return null;
            }

            Map<String, Object> postProps = new HashMap<>(retrievedDocument.getProperties());
            if (postProps.containsKey("json_Content")) {

                Object jsonContent = postProps.get("json_Content");
                if (jsonContent != null) {
                    jsonData = jsonContent.toString();
                }
            }
        }
        return jsonData;
    }
}
