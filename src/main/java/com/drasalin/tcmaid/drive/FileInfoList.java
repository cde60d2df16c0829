/*
 * Carries a Drive listing as parallel arrays indexed by position. DriveHelper.listFiles fills the
 * id, name, MIME type and size for each result, and the backup manager reads them back by the same
 * offset, from 0 up to getCount().
 */
package com.drasalin.tcmaid.drive;

import com.google.api.client.util.DateTime;

public class FileInfoList {
    private int count;
    private String [] ids;
    private String [] names;
    private String [] mimeTypes;
    private Long[] sizes;
    private Boolean[] starred;
    private DateTime[] createdTimes;
    private DateTime[] modifiedTimes;

    /**
     * Every array gets this length. A later setCount changes only the reported count, not the
     * array sizes, and an offset at or beyond the length throws ArrayIndexOutOfBoundsException.
     */
    public FileInfoList(int count) {
        this.setCount(count);
        ids = new String[count];
        names = new String[count];
        sizes = new Long[count];

        mimeTypes = new String[count];
        createdTimes = new DateTime[count];
        modifiedTimes = new DateTime[count];
        starred = new Boolean[count];
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId(int offset) {
        return ids[offset];
    }

    public void setId(int offset, String id) {
        this.ids[offset] = id;
    }

    public String getName(int offset) {
        return names[offset];
    }

    public void setName(int offset, String name) {
        this.names[offset] = name;
    }

    public String getMimeType(int offset) {
        return mimeTypes[offset];
    }

    public void setMimeType(int offset, String mimeType) {
        this.mimeTypes[offset] = mimeType;
    }

    /**
     * Returns a boxed Long, so an offset that was never set, or was set to null, returns null, and
     * unboxing that null to long throws.
     */
    public Long getSize(int offset) {
        return sizes[offset];
    }

    public void setSize(int offset, Long size) {
        this.sizes[offset] = size;
    }


}
