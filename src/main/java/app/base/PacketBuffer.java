/*
 * Serialises values into a byte stream and reads them back. The array constructor sets up reading,
 * moving position through data, and the no-argument constructor sets up writing, keeping one byte
 * array per value in chunks and their total length in size. Arrays and strings have a four-byte
 * length before their contents, and each read checks that length against the bytes that remain.
 * The two modes use separate fields, so a buffer built for one mode holds null in the fields of
 * the other.
 */
package app.base;

import common.tools.helper.BitmapDrawer;

import java.util.Vector;

public class PacketBuffer  {
	public byte [] data;
	public int position;
	public Vector<byte[]> chunks;
	public int size;

	public PacketBuffer(byte[] data) {
		this.data=data;
		this.position=0;
	}
	public PacketBuffer(){
		chunks=new Vector<byte[]>(); 
	}
	
    public int readInt() {
        int result = BitmapDrawer.bytesToInt(data, position);
        position+=4;
        return result;
    }
    public int[] readIntArray(){
        int size=checkLength(readInt(), 4); 
        int []array=new int[size];
        for (int i=0;i<size;++i){
            array[i]=readInt();
        }
        return array;
    }
    public int [][] readIntArray2D(){
    	// Checked in 4-byte units because each inner array needs at least its own length field.
    	int length=checkLength(readInt(), 4);
    	int [][] array=new int[length][];
    	for(int i=0;i<length;i++){
    		array[i]=readIntArray();
    	}
    	return array;
    }
    
    public String readString(){            
        int slen=checkLength(readInt(), 1);
        // Decodes with the platform default charset, the same one writeString's getBytes uses.
        String result=new String(data, position,slen);
        position=position+slen;            
        return result;
    }
    /**
     * Divides the remaining bytes by unitSize instead of multiplying count, so a huge count cannot
     * overflow; with 10 bytes left and unitSize 4, at most 2 is allowed.
     */
    private int checkLength(int count, int unitSize) {
        int remaining = data.length - position;
        if (count < 0 || count > remaining / unitSize) {
            throw new IndexOutOfBoundsException("length " + count + " exceeds packet data");
        }
        return count;
    }
    public boolean readBoolean(){
        // Only a byte of exactly 1 reads as true, and any other value reads as false.
        boolean result = data[position]==1;
        position++;
        return result;
    }

    public void writeInt(int i) {       
        byte []data=BitmapDrawer.intToBytes(i);        
        chunks.add(data);
        size+=4;
    }
    public void writeIntArray(int []int_array){
    	int length=int_array.length;
    	writeInt(length);
    	for(int i=0;i<length;i++){
    		writeInt(int_array[i]);
    	}
    }
    public void writeString(String data){
        byte []byte_data=data.getBytes();
        int length=byte_data.length;
        writeInt(length);
        chunks.add(byte_data);
        size+=length;
        
    }
    public void writeBoolean(boolean b){
        byte [] bb=new byte[1];
        if(b){
            bb[0]=1;
        }else{
            bb[0]=0;
        }        
        chunks.add(bb);
        size++;
    }
    /**
     * Writes through the shared position field, so it advances the same cursor that the read
     * methods use.
     */
    public final void copyBytes(byte []dst,byte []src){
        for(int i=0;i<src.length;i++){
            dst[position++]=src[i];
        }
    }
}
