package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;

/**
 * The rows of content_meta: a key and value of a content in one language. The queries are in
 * MyContentMetaDAO.
 */
public class ContentMetaDAO extends DAOBase<ContentMeta> {

	public ContentMetaDAO(Context ctx) {
		super(ctx);
	}

	@Override
	public ContentValues getContentValues(ContentMeta item) {
		ContentValues cv = new ContentValues();
		cv.put("content_id", item.getContentId());
		cv.put("key", item.getKey());
		cv.put("value", item.getValue());
		cv.put("language", item.getLanguage());
		return cv;
	}

	@Override
	public ContentMeta initWithContentValues(ContentValues values) {
		ContentMeta meta = new ContentMeta();
		meta.setContentId(getInt(values, "content_id"));
		meta.setKey(values.getAsString("key"));
		meta.setValue(values.getAsString("value"));
		meta.setLanguage(values.getAsString("language"));
		return meta;
	}
}
