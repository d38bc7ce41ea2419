/*
 * Hands out native-order direct buffer blocks, taking one from the inherited free list when
 * available, growing it when too small, and pushing each handed-out block onto the head list.
 */
package app.buffers;

import app.util.text.TextHelper;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class BufferPool extends ObjectPool<BufferPool.Block> {
  public Block head;

  public Block acquire(int minCapacity) {
    Block b = freeList;
    if (b == null) b = new Block();
    else { freeList = b.next; b.next = null; }
    
    if (b.capacity < minCapacity) {
      // Direct buffers are never smaller than 32 KiB.
      minCapacity = Math.max(minCapacity, 32768);
      b.buffer = ByteBuffer.allocateDirect(minCapacity).order(ByteOrder.nativeOrder());
      b.capacity = minCapacity;
      // The cached views are cleared so that neither still refers to the replaced buffer.
      b.shortView = null;
      b.floatView = null;
    }
    
    Block n = head;
    if (b.next != null) throw new IllegalArgumentException(TextHelper.message(""));
    b.next = n;
    head = b;
    return b;
  }

  public static final class Block extends LinkedNode<Block> {
    public ByteBuffer buffer;
    public int capacity;

    public ShortBuffer shortView;
    public FloatBuffer floatView;
  }
}
