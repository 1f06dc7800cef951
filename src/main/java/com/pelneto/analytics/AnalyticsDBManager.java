/*
 * Wraps a Couchbase Lite database named analytics that holds analytics batches between capture and
 * upload. The single instance opens the database when it is created. If opening fails, the static
 * database field stays null and every method then returns quietly or returns null. save merges a
 * Couchable's map into the document under its key; getAllDocuments lists document ids, get reads
 * one document's properties, and delete removes a document once its upload has succeeded.
 */
package com.pelneto.analytics;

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
import com.pelneto.couchbase.Couchable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsDBManager {
    private static AnalyticsDBManager INSTANCE;
    private static Database database;


    private AnalyticsDBManager() {
        AnalyticsDBManager.init();
    }


    /**
     * Only the first call builds the instance and so opens the database; later calls return that
     * same instance.
     */
    public static AnalyticsDBManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AnalyticsDBManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsDBManager();
                }
            }
        }

        return INSTANCE;
    }


    /**
     * Returns the open database when there is one. On any failure it logs and returns the field as
     * it stands, and nothing retries, since only the one-time constructor calls this.
     */
    private static Database init() {
        if (AnalyticsDBManager.database != null) {
            return AnalyticsDBManager.database;
        }

        // Create a new Manager object
        Manager manager = null;
        try {
            // If the Manager cannot be created, init returns without a database.
            manager = new Manager(new AndroidContext(Application.getContext()), Manager.DEFAULT_OPTIONS);
            Log.d("AnalyticsDBManager", " Manager created");
        } catch (IOException e) {
            Log.e("AnalyticsDBManager", " Cannot create manager object");
            return AnalyticsDBManager.database;
        }

        // Create a new database:
        if (!Manager.isValidDatabaseName("analytics")) {
            Log.e("AnalyticsDBManager", " Bad database name");
            return AnalyticsDBManager.database;
        }

        try {
            AnalyticsDBManager.database = manager.getDatabase("analytics");
            // Keeps only one revision of history per document, so repeated saves under the same
            // key do not grow the store.
            AnalyticsDBManager.database.setMaxRevTreeDepth(1);
            Log.d("AnalyticsDBManager", " Database created");
        } catch (CouchbaseLiteException e) {
            Log.e("AnalyticsDBManager", " Cannot get database");
            return AnalyticsDBManager.database;
        }

        return AnalyticsDBManager.database;
    }


    public void delete(String documentId) {
        if (AnalyticsDBManager.database != null && !TextUtils.isEmpty(documentId)) {

            Document document = AnalyticsDBManager.database.getDocument(documentId);
            try {
                // A document with no current revision is missing or already deleted, so there is
                // nothing to delete; other errors are only printed.
                if(document.getCurrentRevision()!=null){
                    Log.d("AnalyticsDBManager", " deleting " + documentId);
                    document.delete();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }


    /**
     * Saves a Couchable object to local storage area for posterity.
     *
     * @param couchable
     */
    public void save(Couchable couchable) {

        if (couchable == null) {
            Log.e("AnalyticsDBManager", " couchable is null");
            return;
        }


        final String docId = couchable.getKey();

        // Without a database or key the save is skipped silently, as is an empty map below.
        if (AnalyticsDBManager.database == null || TextUtils.isEmpty(docId)) {
            return;
        }

        final Map<String, Object> docContent = couchable.toMap();

        if (docContent == null || docContent.size() <= 0) {
            return;
        }

        // Get existing document or create a new one
        Document document = AnalyticsDBManager.database.getDocument(docId);

        try {

            document.update(new Document.DocumentUpdater() {

                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getProperties();

                    // Merges into the stored properties: keys in the new map overwrite, and keys
                    // found only in the stored document stay. For example, stored {a=1, b=2} plus
                    // {b=3} saves {a=1, b=3}.
                    properties.putAll(docContent);

                    newRevision.setProperties(properties);

                    return true;
                }
            });


            Log.d("AnalyticsDBManager", " Document written to database named " + AnalyticsDBManager.database.getName() + " with ID = " + document.getId());
        } catch (Exception e) {
            Log.e("AnalyticsDBManager", " Cannot write document to database", e);

        }
    }

    /**
     * Returns null without a database or when the query fails, and an empty list when the database
     * holds no documents.
     */
    public synchronized List<String> getAllDocuments(){
        List<String> allDocuments = null;

        try {
            if (AnalyticsDBManager.database != null) {
                 allDocuments = new ArrayList<String>();
                Query query = AnalyticsDBManager.database.createAllDocumentsQuery();

                // ALL_DOCS mode lists documents that have not been deleted.
                query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);

                QueryEnumerator result = query.run();
                result.reset();
                Iterator<QueryRow> iterator;

                for (iterator = result; iterator.hasNext(); ) {
                    QueryRow row = iterator.next();

                    Log.d("AnalyticsDBManager", row.getDocumentId());
                    Document document = row.getDocument();
                    allDocuments.add(document.getId());
                }

            }
        } catch (Exception e) {
            return null;
        }

        return  allDocuments;
    }

    public synchronized Map<String, Object> get(String docId) {
        Map<String, Object> doc = null;

        if (AnalyticsDBManager.database != null && !TextUtils.isEmpty(docId)) {
            Document document = AnalyticsDBManager.database.getDocument(docId);

            // A document with no current revision is treated as absent and gives null.
            if (document.getCurrentRevision() == null) {
                return doc;
            }

            if (document.getProperties() != null) {
                doc = document.getProperties();
            }

        }

        return doc;
    }


}
