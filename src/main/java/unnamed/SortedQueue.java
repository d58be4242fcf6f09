/*
 * Priority list of GridNodes kept in ascending totalCost, so pop returns the cheapest node.
 */
package unnamed;

import java.util.Vector;

public final class SortedQueue extends Vector {
   /**
    * Must not be called when empty, since elementAt(0) then throws.
    */
   public final GridNode pop() {
      if (this != null) {
         GridNode node = (GridNode)this.elementAt(0);
         this.removeElement(node);
         return node;
      } else {
         return null;
      }
   }

   /**
    * Scans from the end and inserts after the last node whose cost is <= the new one, so equal
    * costs keep arrival order: adding 5 to 3, 5, 5 puts it last.
    */
   public final void insertSorted(GridNode newNode) {
      int size;
      int index = (size = this.size()) - 1;

      while (index >= 0) {
         GridNode otherNode;
         if ((otherNode = (GridNode)this.elementAt(index)).totalCost <= newNode.totalCost) {
            this.insertElementAt(newNode, index + 1);
            return;
         }

         --index;
      }

      this.insertElementAt(newNode, 0);
   }
}
