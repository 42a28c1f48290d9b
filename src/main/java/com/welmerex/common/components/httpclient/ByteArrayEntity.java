package com.welmerex.common.components.httpclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Holds a fixed byte array and reports upload progress. It is repeatable because getContent and
 * writeTo always read the array from its start.
 */
public class ByteArrayEntity extends AbstractHttpEntity implements Cloneable {
    protected final byte[] mBuf;
    private TransferProcessListener mListener;
    private OutputStream mStream;

    /**
     * Creates a new httpEntity for a given byte array.
     * 
     * @param buf
     *            the byte array, not {@code null}
     */
    public ByteArrayEntity(final byte[] buf, TransferProcessListener listener) {
       
        this.mBuf = buf;
        this.mListener = listener;
    }

    /**
     * Tells this httpEntity is repeatable.
     */
    public boolean isRepeatable() {
        return true;
    }

    /**
     * Returns the length of the contents.
     */
    public long getContentLength() {
        return this.mBuf.length;
    }

    /**
     * Returns a {@link ByteArrayInputStream} with the contents of the content byte array.
     */
    public InputStream getContent() {
        return new ByteArrayInputStream(this.mBuf,0,this.mBuf.length);
    }

    /**
     * Writes the contents of the byte array to the output stream. Subclasses may override this
     * method to alter the way the content is written to the stream.
     */
    public void writeTo(final OutputStream outstream) throws IOException {
    	int s = 0;
    	// Kept so close() can close the stream being written from outside writeTo.
    	this.mStream = outstream;
		while (s < this.mBuf.length) {
			// Writes chunks of at most 102400 bytes and flushes each one before reporting. A
			// 250000-byte body reports 102400, 204800 and 250000. An empty array writes and
			// reports nothing.
			int l = Math.min(102400, this.mBuf.length - s);
			outstream.write(this.mBuf, s, l);
			outstream.flush();
			s+= l;
			if (this.mListener!=null) {
				this.mListener.onTransferd(s);
			}
		}
    }

    /**
     * Tells that this httpEntity is not streaming.
     */
    public boolean isStreaming() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Before any writeTo the stream is null, so the exception is swallowed and nothing happens.
     */
    public void close() {
    	try {
    		this.mStream.close();
    	}catch(Exception e) {
    		
    	}
    }

}
