/*
 * Collects messages in per-type lists keyed by the TYPE enum, creating each list on first use. It
 * answers queries such as hasErrors and renders everything as plain text or HTML. Messages can be
 * added one at a time, in bulk, or copied from another Log; the mergeAll methods walk every TYPE
 * value in declaration order. The license checks add ERROR entries and then decide success through
 * hasErrors or hasWarnings.
 */
package com.pritetec.configurator.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messaging log collecting messages by type.
 */
public class Log 
{
    /**
     * Immutable pair of text and optional throwable; toString appends the throwable's gathered
     * messages after " :: " when one is present.
     */
    public static class Message 
    {
        private final String text;
        private final Throwable exception;

        public Message(String text) 
        {
            this(text, null);
        }

        public Message(String text, Throwable exception) 
        {
            this.text = text;
            this.exception = exception;
        }

        public Throwable getException() 
        {
            return exception;
        }

        public String getText() 
        {
            return text;
        }
        
        @Override
        public String toString()
        {
            String toReturn = getText();
            if (null != getException())
            {
                toReturn += " :: " + SCUtil.getAllThrowableMessages(getException());
            }
            return toReturn;
        }
    }

    public static enum TYPE 
    {
        ERROR,
        WARNING,
        INFO,
        DEBUG
    };

    /**
     * A list exists only for a type that has had a message added; an absent key means no messages
     * of that type.
     */
    private final Map<TYPE, List<Message>> typeToMessageListMap = new HashMap<TYPE, List<Message>>();
    
    /**
     * Creates the list for the type on first use, so repeated adds append in call order; the same
     * Message object may be stored more than once.
     */
    public void addMessage(TYPE type, Message message) 
    {
        List<Message> list = typeToMessageListMap.get(type);
        if (null == list) 
        {
            list = new ArrayList<Message>();
            typeToMessageListMap.put(type, list);
        }
        list.add(message);
    }

    public void addMessage(TYPE type, String messageText) 
    {
        addMessage(type, new Message(messageText));
    }

    public void addMessage(TYPE type, String messageText, Throwable e) 
    {
        addMessage(type, new Message(messageText, e));
    }
    
    /**
     * Records the message before throwing, so the log keeps it even when the caller lets the
     * exception propagate.
     */
    public void addMessageAndThrowException(TYPE type, String messageText) throws Exception
    {
    	addMessage(type, messageText);
    	throw new Exception(messageText);
    }
    
    public void addMessageAndThrowException(TYPE type, String messageText, Throwable e) throws Exception
    {
    	addMessage(type, messageText, e);
    	throw new Exception(messageText, e);
    }

    public void addMessages(TYPE type, List<Message> messages) 
    {
        for (Message message : messages) 
        {
            addMessage(type, message);
        }
    }
    
    public void clear()
    {    
        typeToMessageListMap.clear();
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this log; for a type
     * never used it returns an immutable empty list instead.
     */
    public List<Message> getMessages(TYPE type) 
    {
        List<Message> toReturn = typeToMessageListMap.get(type);
        if (null == toReturn) 
        {
            toReturn = Collections.emptyList();
        }
        return toReturn;
    }

    public boolean hasErrors() 
    {
        return hasMessagesOfType(TYPE.ERROR);
    }

    public boolean hasMessagesOfType(Log.TYPE type) 
    {
        return getMessages(type).size() > 0;
    }

    public boolean hasWarnings() 
    {
        return hasMessagesOfType(
                TYPE.WARNING);
    }

    /**
     * Looks at list sizes rather than only at whether the map has keys, so a list emptied through
     * getMessages still counts as empty.
     */
    public boolean isEmpty() 
    {
        for (TYPE type : typeToMessageListMap.keySet()) 
        {
            List<Message> messages = typeToMessageListMap.get(type);
            if (messages.size() > 0) 
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Merges ALL log messages of EVERY type from the input log 
     * into this log instance.
     */
    public void mergeAllMessages(Log other)
    {
        for (Log.TYPE type : Log.TYPE.values())
        {
            mergeMessages(type, other);
        }
    }
    
    /**
     * Merges * ALL * log messages of EVERY type from the input log 
     * into this log instance, and then clears the input log.
     */
    public void mergeAllMessagesAndClearSourceLog(Log other)
    {
        // Messages are copied by reference; clearing only empties the other log's map, so the same
        // Message objects remain in this log.
        mergeAllMessages(other); 
        other.clear();
    }

    public void mergeMessages(TYPE type, Log other) 
    {
        addMessages(type, other.getMessages(type));
    }

    /**
     * Writes a header for every TYPE in the order ERROR, WARNING, INFO, DEBUG, even when the count
     * is zero, and puts each message on its own line prefixed by "--".
     */
    public String toString() 
    {
        StringBuffer buff = new StringBuffer();
        for (TYPE type : TYPE.values()) {
            List<Message> messages = getMessages(type);
            buff.append("-----------\n");
            buff.append(type.toString() + "(s): " + messages.size() + ":\n");
            for (Message message : messages) {
                buff.append("--" + message.toString() + "\n");
            }
        }
        return buff.toString();
    }
    
    public String toHtmlString()
    {
        return toHtmlString(TYPE.values());
    }
        
    /**
     * Produces an unordered list with one item per requested type, in the order of the given
     * array, each holding a numbered list of its messages; types with no messages still appear
     * with a count of 0.
     */
    public String toHtmlString(TYPE[] typesToDisplay) 
    {
        StringBuffer buff = new StringBuffer();          
        buff.append("<ul>");
        for (TYPE type : typesToDisplay) 
        {
            List<Message> messages = getMessages(type);
            buff.append("<li>").append(type.toString()).append("(s): ").append(messages.size()).append("<ol>");
            for (Message message : messages) 
            {
                buff.append("<li>").append(message.toString()).append("</li>");
            }
            buff.append("</ol></li>");
        }
        buff.append("</ul>");
        return buff.toString();
    }
}
