/*
 * Stores six lists of simple beans (authors, worktypes, deliveries, categories, custom attributes
 * and workflows), each in its own SQLite table reached through the shared
 * PhilipsDictationRecorderDB instance. Readers run an unfiltered query and turn each row into a
 * bean. The default getters return the first row flagged checked = 1, in name order. Save methods
 * replace a whole table: deleteItems empties it, then one private add method per bean inserts a
 * row, and each call opens and closes its own connection. Most methods spin on
 * PhilipsDictationRecorderDB.db_freigabe() before opening a connection, and clear the static
 * db_busy flag after closing it.
 */
package com.lansalix.daos.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.CustomAttribute;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Workflow;
import com.lansalix.beans.Worktype;
import com.lansalix.daos.AutorDAO;
import com.lansalix.daos.CategoryDAO;
import com.lansalix.daos.CustomAttributesDAO;
import com.lansalix.daos.DeliveryDAO;
import com.lansalix.daos.WorkflowDAO;
import com.lansalix.daos.WorktypeDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves all six DAO interfaces, so callers holding any of those interfaces share the
 * same connection handling and the same busy flag.
 */
public class SQLLiteSimpleBeansDAO implements AutorDAO, WorktypeDAO, DeliveryDAO, CategoryDAO,CustomAttributesDAO, WorkflowDAO {

    /**
     * Table names used directly in queries; the column names "name" and "checked" are written as
     * literals in each method instead.
     */
    private final String WORKTYPE_TABLE_NAME = "Worktype";
    private final String AUTOR_TABLE_NAME = "Autor";
    private final String CATEGORY_TABLE_NAME = "Category";
    private final String CUSTOM_ATTRIBUTE_TABLE_NAME = "CustomAttribute";
    private final String DELIVERY_TABLE_NAME = "Delivery";
    private final String WORKFLOW_TABLE_NAME = "Workflow";
    /**
     * Used only by getCustomAttributes, both to build CustomAttribute beans and to read the string
     * resource for padded default names.
     */
    private Context context;

    public SQLLiteSimpleBeansDAO(Context context) {
        this.context = context;
    }

    /**
     * Removes every row of the given table; the save methods call this first, so a later insert
     * failure leaves the table holding only the rows added before it.
     */
    private void deleteItems(String tableName) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            // A null where clause deletes all rows, not a filtered subset.
            db.delete(tableName, null, null);
        } catch (SQLException e) {
            // SQLException is turned into the app's DataBaseException carrying a string resource
            // id, without the original cause.
            throw new DataBaseException(R.string.database_beans_error_delete);
        } finally {
            // The flag is cleared only when a connection was obtained; if getWritableDatabase
            // itself fails, db stays null and db_busy is left as it was.
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    /**
     * Inserts one author row; it is called once per bean by saveAutors, so each author costs one
     * open, insert and close.
     */
    private void addAutor(Autor autor) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", autor.getName());
            // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers turn any
            // non-zero value back into true.
            cv.put("checked", autor.getChecked() ? 1 : 0);
            // The row id returned by insert is not read, so a row that is not inserted is not
            // reported here.
            db.insert(AUTOR_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public ArrayList<Autor> getAutors() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        ArrayList<Autor> autors = new ArrayList<Autor>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Null columns, selection and order fetch every column of every row, in whatever order
            // SQLite returns them.
            Cursor c = db.query(AUTOR_TABLE_NAME, null, null, null, null, null, null);
            // An empty table skips the loop, and the method returns an empty list rather than
            // null.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        Autor res = new Autor();
                        res.setName(c.getString(c.getColumnIndex("name")));
                        res.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                        autors.add(res);
                    } while (c.moveToNext());
                }
            }
            // The cursor is closed here, on the normal path, before the finally block closes the
            // database.
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return autors;
    }

    @Override
    public void saveAutors(List<Autor> autors) {
        // Replace-all save: passing an empty list leaves the table empty, and duplicate names are
        // inserted as separate rows.
        deleteItems(AUTOR_TABLE_NAME);
        //insert after clean
        for (Autor autor : autors) {
            addAutor(autor);
        }
    }

    @Override
    public Autor getDefaultAutor() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        // Returned as is when no row is checked, so callers get an Autor with only its default
        // field values instead of null.
        Autor res = new Autor();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Only checked rows, sorted by name; with checked rows "Beta" and "Alpha", moveToFirst
            // lands on "Alpha", and that is the single row used.
            Cursor c = db.query(AUTOR_TABLE_NAME, null, "checked = 1", null, null, null, "name");
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    res.setName(c.getString(c.getColumnIndex("name")));
                    res.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return res;
    }

//
//Deliver Table
//

    private void addDelivery(Delivery delivery) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        // Same insert pattern as addAutor, writing to the Delivery table.
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", delivery.getName());
            cv.put("checked", delivery.getChecked() ? 1 : 0);
            db.insert(DELIVERY_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public ArrayList<Delivery> getDelivery() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        ArrayList<Delivery> deliveries = new ArrayList<Delivery>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Unordered full read; an empty table yields an empty list.
            Cursor c = db.query(DELIVERY_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        Delivery delivery = new Delivery();
                        delivery.setName(c.getString(c.getColumnIndex("name")));
                        delivery.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                        deliveries.add(delivery);
                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return deliveries;
    }

    @Override
    public void InitialDefaultDelivery() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        Delivery res = new Delivery();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            Cursor c = db.query(DELIVERY_TABLE_NAME, null, null, null, null, null, "name");
            // A null cursor falls to the else branch, so seeding happens only on a real empty
            // result.
            if (c != null && c.getCount() == 0) {
                // This method has no finally block, so it closes the cursor and connection and
                // clears db_busy itself before deleteItems and addDelivery wait on db_freigabe and
                // open their own connections.
                c.close();
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
                // Runs on a table that the count just showed to be empty.
                deleteItems(DELIVERY_TABLE_NAME);
                res.setName("Speech Live");
                // The same Delivery object is reused for all four inserts; this works because
                // addDelivery copies the name into ContentValues before the next setName. Its
                // checked flag is never set here, so each row stores whatever getChecked returns
                // for a fresh Delivery.
                addDelivery(res);
                res.setName("Dictation HUB");
                addDelivery(res);
                res.setName("Mobile Server");
                addDelivery(res);
                res.setName("Email");
                addDelivery(res);
            } else {
                // Non-empty path: release the cursor and connection, and clear the flag only if a
                // connection exists.
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                    PhilipsDictationRecorderDB.db_busy = false;
                }
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        }
    }


    @Override
    public Delivery getDefaultDelivery() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        Delivery res = new Delivery();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Same rule as getDefaultAutor: the first checked delivery by name, or an empty
            // Delivery when none is checked.
            Cursor c = db.query(DELIVERY_TABLE_NAME, null, "checked = 1", null, null, null, "name");
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    res.setName(c.getString(c.getColumnIndex("name")));
                    res.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            // Unlike the author methods, this keeps the SQLException as the cause of the
            // DataBaseException.
            throw new DataBaseException(R.string.database_beans_error_read, e);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return res;
    }

    @Override
    public void saveDelivery(List<Delivery> delivery) {
        // Replace-all save for deliveries; each bean's checked flag is written as 1 or 0.
        deleteItems(DELIVERY_TABLE_NAME);
        //insert after clean
        for (Delivery dr : delivery) {
            addDelivery(dr);
        }
    }

    private void addWorktype(Worktype worktype) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", worktype.getName());
            cv.put("checked", worktype.getChecked() ? 1 : 0);
            // Writes one worktype row; the row id returned by insert is not read.
            db.insert(WORKTYPE_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public ArrayList<Worktype> getWorktypes() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        ArrayList<Worktype> worktypes = new ArrayList<Worktype>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Reads all worktypes unordered; an empty table gives an empty list.
            Cursor c = db.query(WORKTYPE_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        Worktype worktype = new Worktype();
                        worktype.setName(c.getString(c.getColumnIndex("name")));
                        worktype.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                        worktypes.add(worktype);
                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return worktypes;
    }

    @Override
    public Worktype getDefaultWorktype() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        Worktype res = new Worktype();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // First checked worktype by name; for example checked rows "Letter" and "Memo" yield
            // "Letter".
            Cursor c = db.query(WORKTYPE_TABLE_NAME, null, "checked = 1", null, null, null, "name");
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    res.setName(c.getString(c.getColumnIndex("name")));
                    res.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return res;
    }

    @Override
    public void saveWorktypes(List<Worktype> worktypes) {
        // Clears the Worktype table, then inserts the given list in its iteration order.
        deleteItems(WORKTYPE_TABLE_NAME);
        //insert after clean
        for (Worktype worktype : worktypes) {
            addWorktype(worktype);
        }
    }

    private void addCategory(Category category) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", category.getName());
            cv.put("checked", category.getChecked() ? 1 : 0);
            // Writes one category row with the name and its checked flag as 1 or 0.
            db.insert(CATEGORY_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public ArrayList<Category> getCategories() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        ArrayList<Category> categories = new ArrayList<Category>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // Reads all categories unordered; an empty table gives an empty list.
            Cursor c = db.query(CATEGORY_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setName(c.getString(c.getColumnIndex("name")));
                        category.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                        categories.add(category);
                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return categories;
    }

    @Override
    public void saveCategories(List<Category> categories) {
        // Same delete-then-insert replacement for categories.
        deleteItems(CATEGORY_TABLE_NAME);
        //insert after clean
        for (Category category : categories) {
            addCategory(category);
        }
    }

    @Override
    public Category getDefaultCategory() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        Category res = new Category();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            // First checked category in name order, or an empty Category when no row is checked.
            Cursor c = db.query(CATEGORY_TABLE_NAME, null, "checked = 1", null, null, null, "name");
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    res.setName(c.getString(c.getColumnIndex("name")));
                    res.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return res;
    }

    private void addCustomAttribute(CustomAttribute customAttribute) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Only the name is stored; the position of a custom attribute is not a column, and
            // getCustomAttributes rebuilds it from row order.
            cv.put("name", customAttribute.getName());
            db.insert(CUSTOM_ATTRIBUTE_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public List<CustomAttribute> getCustomAttributes() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        List<CustomAttribute> customAttributes = new ArrayList<CustomAttribute>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            Cursor c = db.query(CUSTOM_ATTRIBUTE_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // getPosition is the zero-based row index in this unordered result, so the
                        // first row read gets position 0, the next gets 1, and so on.
                        customAttributes.add(new CustomAttribute(c.getString(c.getColumnIndex("name")),c.getPosition(),context));
                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        // Pads the list to five entries. With two stored rows, i runs over 2, 3 and 4, adding
        // names built from the resource string plus "3", "4" and "5" at positions 2, 3 and 4. A
        // list that already has five or more rows is returned unchanged.
        if(customAttributes.size() < 5)
        {
            for (int i=customAttributes.size(); i<5; ++i) {
                customAttributes.add(new CustomAttribute(context.getString(R.string.kCustom1)+(i+1),i,context));
            }
            // Runs after the finally block has closed the read connection and cleared db_busy. It
            // deletes and rewrites the whole table with the padded list, so the next call reads
            // five rows and skips padding.
            saveCustomAttributes(customAttributes);
        }
        return customAttributes;
    }

    @Override
    public void saveCustomAttributes(List<CustomAttribute> customAttributes) {
        // Replace-all save; only the names are written, in the list's iteration order.
        deleteItems(CUSTOM_ATTRIBUTE_TABLE_NAME);
        //insert after clean
        for (CustomAttribute customAttribute : customAttributes) {
            addCustomAttribute(customAttribute);
        }
    }

    /**
     * Seeds three workflow names supplied by the caller, only when the Workflow table is empty.
     * Unlike InitialDefaultDelivery, it opens the readable database without first waiting on
     * db_freigabe.
     */
    public void InitialDefaultWorkflow(String string1, String string2, String string3) {
        Workflow res = new Workflow();
        try {
            SQLiteDatabase db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            Cursor c = db.query(WORKFLOW_TABLE_NAME, null, null, null, null, null, "name");
            // On the empty path the cursor and connection are closed and db_busy is cleared before
            // deleteItems and addWorkflow take their own turns; the single Workflow object is
            // reused because each add copies its name first.
            if (c != null && c.getCount() == 0) {
                c.close();
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
                deleteItems(WORKFLOW_TABLE_NAME);
                res.setName(string1);
                addWorkflow(res);
                res.setName(string2);
                addWorkflow(res);
                res.setName(string3);
                addWorkflow(res);
            } else {
                // Non-empty path: releases the cursor and connection, and leaves db_busy
                // unchanged.
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        }
    }

    private void addWorkflow(Workflow workflow) {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        try {
            db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Like custom attributes, only the name column is written; the position is rebuilt on
            // read.
            cv.put("name", workflow.getName());
            db.insert(WORKFLOW_TABLE_NAME, null, cv);
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_create);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
    }

    @Override
    public List<Workflow> getWorkflow() {
        while (!PhilipsDictationRecorderDB.db_freigabe());
        SQLiteDatabase db = null;
        List<Workflow> workflows = new ArrayList<Workflow>();
        try {
            db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
            Cursor c = db.query(WORKFLOW_TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // The Workflow position comes from the zero-based cursor position of the
                        // unordered query, so it follows the row order SQLite returns.
                        workflows.add(new Workflow(c.getString(c.getColumnIndex("name")),c.getPosition()));
                    } while (c.moveToNext());
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            throw new DataBaseException(R.string.database_beans_error_read, e);
        } finally {
            if (db != null) {
                db.close();
                PhilipsDictationRecorderDB.db_busy = false;
            }
        }
        return workflows;
    }

    @Override
    public void saveWorkflow(List<Workflow> workflows) {
        // Replaces all workflow rows; an empty list leaves the table empty, and the next
        // InitialDefaultWorkflow call would then seed it again.
        deleteItems(WORKFLOW_TABLE_NAME);
        for (Workflow workflow : workflows) {
            addWorkflow(workflow);
        }
    }

}
