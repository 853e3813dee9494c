/*
 * Passes received byte chunks between threads in arrival order. offer copies the given bytes into
 * a Chunk and appends it, and poll removes the oldest one or returns null when the queue is empty
 * instead of blocking. Both methods lock the same list.
 */
package com.obnelor.talklive.imsdk.parser;

import java.util.LinkedList;
import java.util.Queue;

public class PacketQueue {
    //待解析的数据块队列
    private Queue<Chunk> chunks = new LinkedList<>();
    //从队列中弹出一个包含有数据数组和数组长度的对象
    public Chunk poll() {
        synchronized (chunks) {
            if (!chunks.isEmpty()) {
                return chunks.remove();//移除并返回队列头部的元素，如果队列为空，此方法将抛出一个 NoSuchElementException 异常。
            }else {
                return null;
            }
        }
    }
    //将新的Chunk对象附加到队列末尾
    public void offer(byte[] b, int length) {
        synchronized (chunks) {
            Chunk chunk = new Chunk(b, length);
            chunks.add(chunk);
        }
    }
    //包含一个数组和数组的长度
    class Chunk {
        private byte[] data;

        private int length;

        public Chunk(byte[] d, int len) {
            length = len;
            data = new byte[length];
            // Copies only the first len bytes, so the caller's array may be reused afterwards; a
            // len larger than the array throws here.
            System.arraycopy(d, 0, data, 0, length);
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return length;
        }
    }
}
