package com.brameto.client.dataengine.cache;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCStatement;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

/**
 * A RowCache caches the fetch response data so that the data can be read by one consumer
 * at a time.
 * In the current implementation it does not cache any data so it is very basic.
 */
public class RowCache
{
   private final SCStatement m_statement;
   private final ProtocolTools m_protocol;

   /**
    * Is this block the last block and are there no more fetch responses?
    */
   private boolean m_isLastBlock = true;
   
   // The asynchronous responses to our fetch.
   private ResponseQueue m_fetchResponses;
   
   // Rows Message
   private Message m_nextMessage;

   /**
    * Starts with m_isLastBlock true, so an empty cache (null first message) never sends a fetch; a
    * non-null first message reads its own more-data flag.
    */
   public RowCache(SCStatement in_statement, ResponseQueue in_responseQueue, Message in_firstMessage)
   throws ErrorException {
      m_statement= in_statement;
      m_protocol = in_statement.getProtocolTools();
      m_fetchResponses = in_responseQueue;
      m_nextMessage = in_firstMessage;
      if (m_nextMessage != null) {
         checkFlagsMoreData(in_firstMessage);
      }
   }

   public Message getNextMessage()
   throws ErrorException {
      LogUtilities.logFunctionEntrance(m_statement.getLog());

      // Nothing is buffered and the server said no more blocks, so the stream is exhausted.
      if (null == m_nextMessage && m_isLastBlock) {
         return null;
      }

      // A response queue may still be open from an earlier fetch; drain it before asking for more.
      if (null == m_nextMessage) {
         m_nextMessage = parseFetchResponse();
      }

      // Have to send a fetch which means waiting for some responses.
      if (null == m_nextMessage && null == m_fetchResponses) {
         sendFetchRequest();
         m_nextMessage = parseFetchResponse();
         // If the new fetch produced no rows message, mark the result as finished so later calls
         // return null at once.
         checkDone(m_nextMessage);
      }

      // Hand the message over exactly once; the next call must fetch or poll again.
      Message currentMessage = m_nextMessage;
      m_nextMessage = null;
      return currentMessage;
   }
   
   /**
    * Send a fetch request.
    * @throws ErrorException 
    */
   private void sendFetchRequest() throws ErrorException
   {
      LogUtilities.logFunctionEntrance(m_statement.getLog());
      // After the last block no fetch is sent, and m_fetchResponses keeps its old value.
      if (!m_isLastBlock) {
         ResizableByteBuffer buff = new ResizableByteBuffer();
         m_protocol.getProtocol().writeFetchMessage(buff, m_statement.getHandle());
         buff.flip();
         m_fetchResponses = m_statement.sendRequest(buff, Razor.OpCode.FETCH, true);
      }
   }

   /**
    * Polls the fetch responses until a rows message arrives or the result stream ends.
    * 
    * @return the rows message, or null if the stream ended without one.
    * @throws ErrorException
    */
   private Message parseFetchResponse() throws ErrorException
   {
      LogUtilities.logFunctionEntrance(m_statement.getLog());
      
      Message rowsMessage = null;

      boolean done = false;
      while (!done) {
         // Requires m_fetchResponses to be non-null; a poll result is dereferenced without a null
         // check.
         Message m = m_fetchResponses.poll(0);

         switch(m.m_opCode) {
            case ROWS:
               rowsMessage = m;
               done = true;
               break;
            default:
               // Returns true when we have reached the end of the result stream (call)
               done = m_protocol.getProtocol().handleDefaultMessages(m, m_statement.getWarningListener(), true);
               if (done) {
                  // Dropping the finished queue is what lets getNextMessage send the next fetch.
                  m_fetchResponses = null;
               }
               break;
         }
      }

      if (rowsMessage != null) {
         checkFlagsMoreData(rowsMessage);
         return rowsMessage;
      }
      
      return null;
   }
   
   private void checkFlagsMoreData(Message m) throws ErrorException
   {
      // Check if this is the last block, set flag appropriately
      ResizableByteBuffer buff = m.getBuffer();
      // Parsing the flags moves the buffer position; mark and reset leave the message readable
      // from its start for the consumer.
      buff.mark();
      Pair<Boolean, Boolean> lastBlockHasFlags = m_protocol.getProtocol().parseRowCacheResponse(m);
      // Only the first flag of the pair is used here.
      m_isLastBlock = lastBlockHasFlags.key();
      buff.reset();
   }
   
   // returns true if this message is the last one in the stream
   private boolean checkDone(Message m) {
      if (null == m) {
         m_isLastBlock = true;
         return true;
      }
      return false;
   }
   
}
