/*
 * Decodes a 4-byte login reply, a result code followed by a reserved value, each two bytes.
 */
package cn.com.daldenia.video;

class TLV_V_LoginResponse {
		
		short result;		
		short reserve;
		
		public static int GetStructSize()
        {
            return 4;
        }
		
		//deserialize
		  public static TLV_V_LoginResponse deserialize(byte[] data, int iReadBefore)
		     {
				    int i = iReadBefore;				    
				    TLV_V_LoginResponse loginResponse = new TLV_V_LoginResponse();
					// data must hold at least iReadBefore + 4 bytes, otherwise the array access
					// throws ArrayIndexOutOfBoundsException.
					byte[] result = new byte[]{data[i],data[i+1]};
					byte[] reserve = new byte[]{data[i+2],data[i+3]};
					MyUtil myUtil = new MyUtil();
					loginResponse.result = myUtil.bytes2short(result);
					loginResponse.reserve = myUtil.bytes2short(reserve);
					return loginResponse;
		     }//deserialize
}//TLV_V_LoginResponse
