/*
 * Parcelable record of one download's state as passed between processes: book id, state, bytes
 * downloaded, total size and return code. writeToParcel and createFromParcel handle the fields in
 * the same order (string, int, long, long, int), and the two must stay in step.
 */
package com.neusoft.bs.newmedia.downloadservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载任务的状态，由native下载引擎填写(5 = 下载中, 3 = 完成, 2 = 失败)
 */
public class Task implements Parcelable
{
	public String m_book_id;
	public int m_state;
	public long m_downloaded_size;
	public long m_size;
	public int m_return_code;

	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>()
	{
		@Override
		public Task createFromParcel(Parcel source)
		{
			// The reads follow the order of writeToParcel; swapping two fields of the same type
			// would silently mix their values.
			Task task = new Task();
			task.m_book_id = source.readString();
			task.m_state = source.readInt();
			task.m_downloaded_size = source.readLong();
			task.m_size = source.readLong();
			task.m_return_code = source.readInt();
			return task;
		}

		@Override
		public Task[] newArray(int size)
		{
			return new Task[size];
		}
	};

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_book_id);
		dest.writeInt(m_state);
		dest.writeLong(m_downloaded_size);
		dest.writeLong(m_size);
		dest.writeInt(m_return_code);
	}
}
