package com.sollavan.bandle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sollavan.bandle.adreebook.DBAdress;
import com.sollavan.bandle.adreebook.DBUser;
import com.sollavan.bandle.adreebook.SSUser;
import com.sollavan.bandle.chat.BandChatMessage;
import com.sollavan.bandle.chat.ChatHistroy;
import com.sollavan.bandle.chat.DBmodelMsg;
import com.sollavan.bandle.mainpage.DBDay;
import com.sollavan.bandle.mainpage.DBmpage;

import java.sql.SQLException;

/**
 * The app's ORMLite database: chat messages, conversations, patients and the JSON caches.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "bandle.db";
	private static final int DATABASE_VERSION = 1;
	private static final Class<?>[] TABLES = { BandChatMessage.class, ChatHistroy.class, SSUser.class,
			DBDay.class, DBAdress.class, DBmodelMsg.class, DBUser.class, DBmpage.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		onCreate(database, connectionSource);
	}

	public Dao<BandChatMessage, Integer> getBandleChatMessageDao() throws SQLException {
		return getDao(BandChatMessage.class);
	}

	public Dao<ChatHistroy, Integer> getChatHistoryDao() throws SQLException {
		return getDao(ChatHistroy.class);
	}

	public Dao<SSUser, Integer> getSuserDao() throws SQLException {
		return getDao(SSUser.class);
	}

	public Dao<DBDay, Integer> getmDayDao() throws SQLException {
		return getDao(DBDay.class);
	}

	public Dao<DBAdress, String> getmadressDao() throws SQLException {
		return getDao(DBAdress.class);
	}

	public Dao<DBmodelMsg, String> getmodelDao() throws SQLException {
		return getDao(DBmodelMsg.class);
	}

	public Dao<DBUser, Integer> getmuserjsonDao() throws SQLException {
		return getDao(DBUser.class);
	}

	public Dao<DBmpage, String> getmpage() throws SQLException {
		return getDao(DBmpage.class);
	}
}
