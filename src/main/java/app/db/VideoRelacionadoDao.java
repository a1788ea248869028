/*
 * Loads related videos from JSON into the VideosRelacionados table and reads them back by
 * enquadramento, using the database handle inherited from BaseDao. insertRows writes a whole array
 * in one statement. listByEnquadramento and hasVideos read rows as VideoRelacionado objects
 * through readVideo.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.VideoRelacionado;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRelacionadoDao extends BaseDao
{
	public VideoRelacionadoDao(Context context)
	{
		super(context);
	}

	private VideoRelacionado readVideo(Cursor cursor)
	{
		VideoRelacionado objVideo = new VideoRelacionado();
		objVideo.setId(cursor.getString(0));
		objVideo.setTitle(cursor.getString(1));
		objVideo.setItemId(cursor.getString(2));
		return objVideo;
	}

	@Override
	public int countColumns()
	{
		// Passing null columns selects every column, so the count reflects the table's layout even
		// when it holds no rows.
		Cursor cursor = database.query("VideosRelacionados", null, null, null, null, null, null);
		int result = cursor.getColumnCount();
		cursor.close();
		return result;
	}

	@Override
	public void insertRows(JSONArray array) throws JSONException
	{
		StringBuilder sb = new StringBuilder();
		// OR REPLACE makes a row that clashes with an existing key replace that row instead of
		// failing.
		sb.append("INSERT OR REPLACE INTO VideosRelacionados");
		sb.append(" ").append("( vid_id, vid_title, vid_item_id) values ");
		SqlStatementBuilder sqlBuilder = new SqlStatementBuilder(database);
		// Each record adds one (?,?,?) group and binds its three values in the same order, which
		// keeps placeholders and arguments aligned. A missing key makes getString throw
		// JSONException before anything is executed.
		for (int currentRecord = 0; currentRecord < array.length(); currentRecord++)
		{
			if (currentRecord > 0)
			{
				sb.append(",");
			}
			sb.append("(?,?,?)");
			JSONObject jsonRecord = array.getJSONObject(currentRecord);
			sqlBuilder.addArgument(jsonRecord.getString("vid_id"), 2);
			sqlBuilder.addArgument(jsonRecord.getString("vid_title"), 2);
			sqlBuilder.addArgument(jsonRecord.getString("vid_item_id"), 2);
		}
		SQLiteStatement statement = sqlBuilder.buildStatement(sb.toString());
		statement.execute();
		statement.clearBindings();
		statement.close();
	}

	@Override
	public void deleteAll()
	{
		database.delete("VideosRelacionados", "1=1", null);
	}

	public List listByEnquadramento(Integer enquadramento)
	{
		List result = new ArrayList();
		// The item id is wrapped in pipes, so enquadramento 42 matches a vid_item_id containing
		// |enq42| but not one containing only |enq421|.
		Cursor cursor = database.query("VideosRelacionados", new String[] { "vid_id", "vid_title", "vid_item_id" },
				"vid_item_id like ?", new String[]
				{ "%|enq" + enquadramento + "|%" }, null, null, "vid_id", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			VideoRelacionado objVideo = readVideo(cursor);
			result.add(objVideo);
		}
		cursor.close();
		return result;
	}

	public boolean hasVideos()
	{
		Cursor cursor = database.query("VideosRelacionados",
				new String[] { "vid_id", "vid_title", "vid_item_id" }, null, null, null, null, "vid_id",
				null);
		try
		{
			if (cursor != null) {
				return (cursor.getCount() > 0);
			}
		}
		finally
		{
			cursor.close();
		}

		return false;
	}
}
