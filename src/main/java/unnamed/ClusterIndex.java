/*
 * Indexes integer rectangles under caller ids in a tree of PointStore nodes, kept by id in nodes.
 * Each node holds parallel arrays of entry rectangles (xs, ys, maxXs, maxYs) plus tags, which are
 * child node ids in internal nodes and caller ids at leaves. insert descends with chooseLeaf,
 * which records the path in nodeStack and slotStack, then adds the entry or splits the full node
 * through splitNode and the two assignEntry overloads; propagateSplit then climbs that path fixing
 * parent rectangles, and a new root is grown when the root splits. remove finds the entry by a
 * backtracking descent through containing rectangles, then adjustTree climbs the same stacks,
 * dissolving underfull nodes and reinserting their entries, and single-entry roots are collapsed.
 * The stacks and mask are fields reused by every operation, so calls must not overlap.
 */
package unnamed;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntProcedure;
import gnu.trove.stack.array.TIntArrayStack;

/**
 * R-tree style index of rectangles; leaf entries carry caller supplied ids.
 */
public class ClusterIndex {

    /**
     * Node id to node. A node's level is its tree level, with 1 for leaves.
     */
    private final TIntObjectHashMap<PointStore> nodes =
            new TIntObjectHashMap<>();
    /**
     * During a split, mask[i] is 1 while slot i of the node being split holds an entry not yet
     * given to either half; assignEntry and splitNode set it to 0 as entries are placed.
     */
    private byte[] mask = null;
    /**
     * All ones; copied into mask at the start of every split so each of the node's slots begins
     * unassigned.
     */
    private byte[] defaultMask = null;
    /**
     * Path from the root recorded by chooseLeaf and by remove: ids of the internal nodes passed
     * through, with the entry index followed in each kept at the same depth of slotStack.
     * propagateSplit and adjustTree pop both together, so they must run right after the search
     * that filled them.
     */
    private final TIntArrayStack nodeStack = new TIntArrayStack();
    private final TIntArrayStack slotStack = new TIntArrayStack();
    /**
     * Tree level of the root; leaves are level 1, so a loop over `node.level != height` stops at
     * the root.
     */
    private int height = 1;
    /**
     * Id of the current root; it changes when the root splits or collapses, so the root is always
     * looked up through it.
     */
    private int rootId = 0;
    /**
     * Number of caller entries, counted by insert and remove; reinsertions during adjustTree leave
     * it unchanged, and zero makes remove reset the root's bounds.
     */
    private int size = 0;
    /**
     * Highest id handed out so far; starting at the root's id 0 makes the first fresh id 1.
     */
    private int lastId = rootId;
    /**
     * Ids of nodes dropped from the tree, reused by nextId before fresh ids are minted; the
     * dropped PointStore stays in nodes until a new node with that id replaces it.
     */
    private final TIntArrayStack freeIds = new TIntArrayStack();
    /**
     * Capacity of every node; inserting into a node that already holds this many forces a split.
     */
    final int maxEntries = 10;
    /**
     * Integer half of maxEntries, so 5: adjustTree dissolves nodes below it, and splitNode uses it
     * to decide when all remaining entries go to one side.
     */
    private final int minEntries = maxEntries / 2;

    public ClusterIndex() {

        // The index starts as a single empty leaf at level 1 acting as root, and both masks are
        // sized to one node's slots.
        mask = new byte[maxEntries];
        defaultMask = new byte[maxEntries];

        for (int i = 0; i < maxEntries; i++) {
            defaultMask[i] = 1;
        }

        var root = new PointStore(
                rootId,
                1,
                maxEntries);
        nodes.put(rootId, root);
    }

    // Reuses a freed node id when one is available.
    private int nextId() {
        int id;
        if (freeIds.size() > 0) {
            id = freeIds.pop();
        } else {
            id = ++lastId;
        }
        return id;
    }

    // Moves the unassigned entry with the strongest preference to either the node or its sibling.
    private int assignEntry(PointStore targetNode,
                            PointStore siblingNode) {
        // The unassigned entry whose two enlargement costs differ most is placed first, as its
        // choice matters most; ties keep the earlier slot because the comparison is strict, and
        // starting at MIN_VALUE guarantees the first unassigned slot is taken.
        int index = 0;
        int preferredNode = 0;
        int difference = Integer.MIN_VALUE;

        for (int i = 0; i < maxEntries; i++) {

            if (mask[i] == 1) {
                // Cost of adding entry i to each side is the growth of that side's bounding box
                // area; a target box (0,0,4,4) and entry (3,3,6,6) give 6·6 − 16 = 20.
                int targetEnlargement = ScreenRect.enlargement(
                        targetNode.minX,
                        targetNode.minY,
                        targetNode.maxX,
                        targetNode.maxY,
                        targetNode.xs[i],
                        targetNode.ys[i],
                        targetNode.maxXs[i],
                        targetNode.maxYs[i]);

                int siblingEnlargement = ScreenRect.enlargement(
                        siblingNode.minX,
                        siblingNode.minY,
                        siblingNode.maxX,
                        siblingNode.maxY,
                        targetNode.xs[i],
                        targetNode.ys[i],
                        targetNode.maxXs[i],
                        targetNode.maxYs[i]);

                int entryDifference = Math.abs(
                        targetEnlargement - siblingEnlargement);

                if (entryDifference > difference) {

                    index = i;
                    difference = entryDifference;

                    // Preference order: the side with smaller enlargement, then the side with
                    // smaller current area, then the target when the sibling holds fewer than
                    // maxEntries / 2 (5) entries, otherwise the sibling.
                    if (targetEnlargement < siblingEnlargement) {
                        preferredNode = 0;
                    } else {
                        if (siblingEnlargement < targetEnlargement) {
                            preferredNode = 1;
                        } else {
                            if (ScreenRect.area(
                                    targetNode.minX,
                                    targetNode.minY,
                                    targetNode.maxX,
                                    targetNode.maxY)
                                    < ScreenRect.area(
                                    siblingNode.minX,
                                    siblingNode.minY,
                                    siblingNode.maxX,
                                    siblingNode.maxY)) {
                                preferredNode = 0;
                            } else {
                                if (ScreenRect.area(
                                        siblingNode.minX,
                                        siblingNode.minY,
                                        siblingNode.maxX,
                                        siblingNode.maxY)
                                        < ScreenRect.area(
                                        targetNode.minX,
                                        targetNode.minY,
                                        targetNode.maxX,
                                        targetNode.maxY)) {
                                    preferredNode = 1;
                                } else {
                                    if (siblingNode.size < maxEntries / 2) {
                                        preferredNode = 0;
                                    } else {
                                        preferredNode = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Whichever side wins, the slot stops being a candidate.
        mask[index] = 0;

        // A kept entry already sits in the target's arrays at index, so only the target's bounds
        // and entry count grow; size counts kept entries, not their positions.
        if (preferredNode == 0) {

            if (targetNode.xs[index] < targetNode.minX) {
                targetNode.minX = targetNode.xs[index];
            }

            if (targetNode.ys[index] < targetNode.minY) {
                targetNode.minY = targetNode.ys[index];
            }

            if (targetNode.maxXs[index] > targetNode.maxX) {
                targetNode.maxX = targetNode.maxXs[index];
            }

            if (targetNode.maxYs[index] > targetNode.maxY) {
                targetNode.maxY = targetNode.maxYs[index];
            }
            targetNode.size++;
        } else {

            // A moved entry is copied to the sibling and its slot tagged -1, which tells it apart
            // from kept slots when splitNode later calls compact.
            siblingNode.add(
                    targetNode.xs[index],
                    targetNode.ys[index],
                    targetNode.maxXs[index],
                    targetNode.maxYs[index],
                    targetNode.tags[index]);
            targetNode.tags[index] = -1;
        }

        return index;
    }

    private PointStore getNode(int id) {
        return nodes.get(id);
    }

    // Descends to the given level, recording the visited nodes and entry slots.
    private PointStore chooseLeaf(int minX,
                                  int minY,
                                  int maxX,
                                  int maxY,
                                  int level) {
        // The stacks are cleared so they hold only this descent's path; level 1 stops at a leaf, a
        // higher level stops at the internal node that should take a child of that level.
        var node = getNode(rootId);
        nodeStack.clear();
        slotStack.clear();

        while (node.level != level) {
            int enlargement;
            int index = 0;

            // Entry 0 is the first best; a later entry replaces it on smaller enlargement, or on
            // equal enlargement with smaller area, so enlargements 0 and 0 with areas 20 and 12
            // choose the area 12 entry.
            enlargement = ScreenRect.enlargement(
                    node.xs[0],
                    node.ys[0],
                    node.maxXs[0],
                    node.maxYs[0],
                    minX,
                    minY,
                    maxX,
                    maxY);

            for (int i = 1; i < node.size; i++) {
                int xp = node.xs[i];
                int yp = node.ys[i];
                int xg = node.maxXs[i];
                int yg = node.maxYs[i];
                int area = ScreenRect.area(xp, yp, xg, yg);

                int enl = ScreenRect.enlargement(
                        xp,
                        yp,
                        xg,
                        yg,
                        minX,
                        minY,
                        maxX,
                        maxY);

                if (enl < enlargement) {
                    enlargement = enl;
                    index = i;
                } else {
                    if (enl == enlargement) {
                        int currentArea = ScreenRect.area(
                                node.xs[index],
                                node.ys[index],
                                node.maxXs[index],
                                node.maxYs[index]);

                        if (area < currentArea) {
                            index = i;
                            enlargement = enl;
                        }
                    }
                }

            }

            // Parent and chosen slot are pushed before descending, so the stacks end with the
            // returned node's immediate parent on top.
            nodeStack.push(node.id);
            slotStack.push(index);
            node = getNode(node.tags[index]);
        }

        return node;
    }

    private PointStore splitNode(PointStore node,
                                 int minX,
                                 int minY,
                                 int maxX,
                                 int maxY,
                                 int tag) {

        // Every slot starts unassigned; the full node's maxEntries entries plus the new rectangle
        // make 11 to share out.
        System.arraycopy(defaultMask, 0, mask, 0, maxEntries);

        // The sibling gets the same level so it can sit beside node in the parent, and it is
        // registered now so its id resolves during later lookups.
        var sibling = new PointStore(
                nextId(),
                node.level,
                maxEntries);
        nodes.put(sibling.id, sibling);

        // Seeding leaves node and sibling with one entry each and 9 entries still flagged in mask.
        assignEntry(node,
                minX,
                minY,
                maxX,
                maxY,
                tag,
                sibling);

        // Runs until all 11 entries are placed.
        while (node.size + sibling.size < maxEntries + 1) {

            // Once the sibling holds 6 entries, 11 − 6 equals minEntries and every unassigned
            // entry stays in node; the mirror check below sends the rest to the sibling once node
            // holds 6, and otherwise one entry is placed per pass.
            int remaining = (maxEntries + 1) - sibling.size;

            if (remaining == minEntries) {

                for (int i = 0; i < maxEntries; i++) {

                    if (mask[i] == 1) {

                        mask[i] = 0;

                        // Same bookkeeping as a kept entry in assignEntry: bounds grow and size
                        // counts it without moving it.
                        if (node.xs[i] < node.minX) {
                            node.minX = node.xs[i];
                        }

                        if (node.ys[i] < node.minY) {
                            node.minY = node.ys[i];
                        }

                        if (node.maxXs[i] > node.maxX) {
                            node.maxX = node.maxXs[i];
                        }

                        if (node.maxYs[i] > node.maxY) {
                            node.maxY = node.maxYs[i];
                        }
                        node.size++;
                    }
                }
                break;

            } else {

                remaining = (maxEntries + 1) - node.size;

                if (remaining == minEntries) {

                    for (int i = 0; i < maxEntries; i++) {

                        if (mask[i] == 1) {

                            mask[i] = 0;
                            sibling.add(
                                    node.xs[i],
                                    node.ys[i],
                                    node.maxXs[i],
                                    node.maxYs[i],
                                    node.tags[i]);
                            node.tags[i] = -1;
                        }
                    }
                    break;
                } else {

                    assignEntry(node, sibling);

                }
            }
        }
        // compact is called only after every slot is decided, so the slot indices mask refers to
        // stay valid throughout the loop.
        node.compact(this);
        // The caller adds this sibling to the parent or splits the parent for it.
        return sibling;
    }

    // Picks the two seed entries of a split: one goes to the sibling, the other stays as the node's only entry.
    private void assignEntry(PointStore node,
                             int minX,
                             int minY,
                             int maxX,
                             int maxY,
                             int tag,
                             PointStore sibling) {

        // An index of -1 stands for the new rectangle, which has no slot of its own yet.
        int siblingIndex = -1;
        int nodeIndex = -1;

        // Node bounds first grow to cover the new rectangle, so width and height span all 11
        // rectangles and the separations below are measured against them.
        if (minX < node.minX) {
            node.minX = minX;
        }

        if (minY < node.minY) {
            node.minY = minY;
        }

        if (maxX > node.maxX) {
            node.maxX = maxX;
        }

        if (maxY > node.maxY) {
            node.maxY = maxY;
        }

        int width = node.maxX - node.minX;
        int height = node.maxY - node.minY;

        // Along x, highestMin follows the entry with the largest left edge and lowestMax, among
        // the others, the smallest right edge, both starting from the new rectangle; their gap
        // over the width is truncated by integer division, so a gap of 30 or −30 over width 100
        // gives 0.
        int highestMin = minX;
        int lowestMax = maxX;

        int greatestSeparation = -1;
        int highestMinIndex = -1;
        int lowestMaxIndex = -1;

        for (int i = 0; i < node.size; i++) {

            int entryMinX = node.xs[i];

            if (entryMinX >= highestMin) {
                highestMin = entryMinX;
                highestMinIndex = i;
            } else {
                int entryMaxX = node.maxXs[i];
                if (entryMaxX <= lowestMax) {
                    lowestMax = entryMaxX;
                    lowestMaxIndex = i;
                }
            }

            int xn;

            // Zero width means all rectangles share one x extent; 1 is used instead of dividing by
            // zero.
            if (width == 0) {
                xn = 1;
            } else {
                xn = (highestMin - lowestMax) / width;
            }

            // >= lets later pairs and the y pass win ties, and greatestSeparation is kept so the y
            // pass competes with the best x pair.
            if (xn >= greatestSeparation) {
                greatestSeparation = xn;
                siblingIndex = highestMinIndex;
                nodeIndex = lowestMaxIndex;
            }

        }

        // The y pass restarts its extremes from the new rectangle but keeps greatestSeparation and
        // the chosen seeds.
        highestMin = minY;
        lowestMax = maxY;

        highestMinIndex = -1;
        lowestMaxIndex = -1;

        for (int i = 0; i < node.size; i++) {

            int yn;

            int entryMinY = node.ys[i];
            if (entryMinY >= highestMin) {
                highestMin = entryMinY;
                highestMinIndex = i;
            } else {
                int entryMaxY = node.maxYs[i];
                if (entryMaxY <= lowestMax) {
                    lowestMax = entryMaxY;
                    lowestMaxIndex = i;
                }
            }

            if (height == 0) {
                yn = 1;
            } else {
                yn = (highestMin - lowestMax) / height;
            }

            if (yn >= greatestSeparation) {
                greatestSeparation = yn;
                siblingIndex = highestMinIndex;
                nodeIndex = lowestMaxIndex;
            }
        }

        // Equal seed indices would put one rectangle on both sides; the fallback starts with slot
        // 0 for node and the new rectangle for the sibling, then moves the sibling seed to any
        // entry with a lower minY than seen so far and, failing that, the node seed to one with a
        // larger maxX.
        if (siblingIndex == nodeIndex) {
            nodeIndex = 0;
            siblingIndex = -1;

            var largestMaxX = node.maxXs[0];
            var lowestMinY = minY;

            for (int i = 1; i < node.size; i++) {

                var entryY = node.ys[i];

                if (entryY < lowestMinY) {
                    lowestMinY = entryY;
                    siblingIndex = i;
                } else {

                    var entryMaxX = node.maxXs[i];

                    if (entryMaxX > largestMaxX) {
                        largestMaxX = entryMaxX;
                        nodeIndex = i;
                    }
                }
            }
        }

        // With siblingIndex -1 the new rectangle itself seeds the sibling; otherwise that slot's
        // entry moves to the sibling and the new rectangle takes over the slot, still flagged
        // unassigned, so all 11 rectangles fit in node's slots plus the sibling.
        if (siblingIndex == -1) {
            sibling.add(minX, minY, maxX, maxY, tag);
        } else {

            sibling.add(
                    node.xs[siblingIndex],
                    node.ys[siblingIndex],
                    node.maxXs[siblingIndex],
                    node.maxYs[siblingIndex],
                    node.tags[siblingIndex]);

            node.tags[siblingIndex] = -1;
            node.xs[siblingIndex] = minX;
            node.ys[siblingIndex] = minY;
            node.maxXs[siblingIndex] = maxX;
            node.maxYs[siblingIndex] = maxY;
            node.tags[siblingIndex] = tag;
        }

        // nodeIndex -1 means the new rectangle, which now sits in slot siblingIndex.
        if (nodeIndex == -1) {
            nodeIndex = siblingIndex;
        }
        mask[nodeIndex] = 0;

        // Node restarts as its single seed, with size 1 and bounds equal to that rectangle; the
        // other slots keep their data for later assignment.
        node.size = 1;
        node.minX = node.xs[nodeIndex];
        node.minY = node.ys[nodeIndex];
        node.maxX = node.maxXs[nodeIndex];
        node.maxY = node.maxYs[nodeIndex];
    }

    /**
     * Depth first over entries that intersect rect. Where isLeaf() holds, tags are caller ids
     * passed to the visitor; otherwise they are child node ids. A false from the visitor stops the
     * whole search.
     */
    private boolean searchNode(ScreenRect rect,
                               TIntProcedure visitor,
                               PointStore node) {

        for (int i = 0; i < node.size; i++) {

            // Touching edges count as intersecting because the comparisons are inclusive.
            if (ScreenRect.intersects(
                    rect.minX, rect.minY, rect.maxX, rect.maxY,
                    node.xs[i], node.ys[i], node.maxXs[i], node.maxYs[i])) {

                if (node.isLeaf()) {
                    if (!visitor.execute(
                            node.tags[i])) {
                        return false;
                    }
                } else {
                    // A false from deeper down is passed straight up, so no further subtree is
                    // visited.
                    if (!searchNode(rect, visitor, getNode(node.tags[i]))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Walks back up the recorded path, updating bounds and inserting split nodes into their parents.
    private PointStore propagateSplit(PointStore node,
                                      PointStore split) {

        // Climbs until node is the root; each pass pops the parent and the slot chooseLeaf
        // followed into node, so it depends on the stacks from that same insert.
        while (node.level != height) {
            PointStore parent = getNode(nodeStack.pop());
            int slot = slotStack.pop();

            // The parent's entry for node is rewritten only when node's bounds changed, after
            // which the parent's own bounds are recomputed.
            if (parent.xs[slot] != node.minX
                    || parent.ys[slot] != node.minY
                    || parent.maxXs[slot] != node.maxX
                    || parent.maxYs[slot] != node.maxY) {
                parent.xs[slot] = node.minX;
                parent.ys[slot] = node.minY;
                parent.maxXs[slot] = node.maxX;
                parent.maxYs[slot] = node.maxY;
                parent.recomputeBounds();
            }

            PointStore newSplit = null;

            // A split from below becomes a new entry in the parent, or splits the parent when it
            // already holds maxEntries; that new split is carried to the next level.
            if (split != null) {
                if (parent.size < maxEntries) {
                    parent.add(
                            split.minX, split.minY,
                            split.maxX, split.maxY,
                            split.id);
                } else {
                    newSplit = splitNode(
                            parent,
                            split.minX, split.minY,
                            split.maxX, split.maxY,
                            split.id);
                }
            }

            node = parent;
            split = newSplit;
        }

        // Non-null only when the root itself split, in which case insertEntry grows a new root.
        return split;
    }

    // Removes underfull nodes along the recorded path and reinserts their entries.
    private void adjustTree(PointStore node) {

        // Dissolved node ids are collected first because reinsertion calls chooseLeaf, which
        // clears and refills nodeStack and slotStack, so it must wait until the climb has used
        // them up.
        var orphanedNodes = new TIntArrayStack();

        while (node.level != height) {

            PointStore parent = getNode(nodeStack.pop());
            int slot = slotStack.pop();

            // A node below minEntries (5) is dropped from its parent; the root is never tested
            // because the loop stops when node reaches it.
            if (node.size < minEntries) {

                parent.removeAt(slot);
                orphanedNodes.push(node.id);
            } else {
                if (parent.xs[slot] != node.minX
                        || parent.ys[slot] != node.minY
                        || parent.maxXs[slot] != node.maxX
                        || parent.maxYs[slot] != node.maxY) {

                    // The previous bounds are saved before overwriting because recomputeIfEdge is
                    // handed the old rectangle, not the new one.
                    int pMinX = parent.xs[slot];
                    int pMinY = parent.ys[slot];
                    int pMaxX = parent.maxXs[slot];
                    int pMaxY = parent.maxYs[slot];

                    parent.xs[slot] = node.minX;
                    parent.ys[slot] = node.minY;
                    parent.maxXs[slot] = node.maxX;
                    parent.maxYs[slot] = node.maxY;
                    parent.recomputeIfEdge(
                            pMinX, pMinY, pMaxX, pMaxY);
                }
            }
            node = parent;
        }

        // Orphans are popped in reverse of discovery, so one nearer the root is reinserted first.
        while (orphanedNodes.size() > 0) {

            PointStore orphan = getNode(orphanedNodes.pop());

            for (int i = 0; i < orphan.size; i++) {
                // Passing orphan.level puts entries of an internal orphan back at the same tree
                // level, so their subtrees keep their depth.
                insertEntry(
                        orphan.xs[i],
                        orphan.ys[i],
                        orphan.maxXs[i],
                        orphan.maxYs[i],
                        orphan.tags[i],
                        orphan.level);
                // Clearing tags and then size empties the orphan before its id is recycled.
                orphan.tags[i] = -1;
            }

            orphan.size = 0;
            freeIds.push(orphan.id);
        }
    }

    private void insertEntry(int minX,
                             int minY,
                             int maxX,
                             int maxY,
                             int tag,
                             int level) {

        // level is 1 for caller entries and higher when adjustTree reinserts the children of an
        // internal orphan.
        PointStore target = chooseLeaf(minX, minY, maxX, maxY, level);
        PointStore split = null;

        if (target.size < maxEntries) {

            target.add(minX, minY, maxX, maxY, tag);

        } else {

            // A full target splits, and propagateSplit places the returned sibling in the parent.
            split = splitNode(target, minX, minY, maxX, maxY, tag);
        }

        PointStore rootSplit = propagateSplit(target, split);

        if (rootSplit != null) {

            // oldRoot is fetched before rootId changes; the new root sits one level higher and
            // holds exactly two entries, the split sibling and the old root.
            PointStore oldRoot = getNode(rootId);
            rootId = nextId();
            height++;

            var root = new PointStore(rootId, height, maxEntries);

            root.add(
                    rootSplit.minX, rootSplit.minY,
                    rootSplit.maxX, rootSplit.maxY,
                    rootSplit.id);
            root.add(
                    oldRoot.minX, oldRoot.minY,
                    oldRoot.maxX, oldRoot.maxY,
                    oldRoot.id);
            nodes.put(rootId, root);
        }
    }

    public void insert(ScreenRect rect, int tag) {
        // Caller entries always go to leaves at level 1, and only these change size.
        insertEntry(rect.minX, rect.minY, rect.maxX, rect.maxY, tag, 1);
        size++;
    }

    public void search(ScreenRect rect, TIntProcedure visitor) {
        // The walk starts at the root; a false from the visitor ends it, but that outcome is not
        // reported to the caller.
        searchNode(rect, visitor, getNode(rootId));
    }

    /**
     * Backtracking search through every child whose rectangle contains rect. Only leaves are
     * matched, on exact rectangle and id, and only one matching entry is removed.
     */
    public boolean remove(ScreenRect rect, int tag) {

        // slotStack holds, per node on the path, the last entry index already descended into (-1: none yet)
        nodeStack.clear();
        nodeStack.push(rootId);
        slotStack.clear();
        slotStack.push(-1);

        PointStore node = null;
        int slot = -1;
        boolean result = false;

        // Runs until a leaf yields a matching slot or every containing path has been tried.
        while (slot == -1 && nodeStack.size() > 0) {
            result = false;
            node = getNode(nodeStack.peek());
            // firstSlot resumes after the child tried last, so backtracking never enters the same
            // subtree twice.
            int firstSlot = slotStack.peek() + 1;

            // A leaf is popped whether or not it matched; on a match this leaves nodeStack and
            // slotStack holding its ancestors and the slot followed in each, the path adjustTree
            // then climbs.
            if (node.isLeaf()) {
                slot = node.indexOf(rect.minX, rect.minY, rect.maxX, rect.maxY, tag);
                nodeStack.pop();
                slotStack.pop();
            } else {

                boolean shouldContinue = false;

                for (int i = firstSlot; i < node.size; i++) {

                    // Only a child whose rectangle fully contains the target can hold it.
                    if (ScreenRect.contains(
                            node.xs[i], node.ys[i], node.maxXs[i], node.maxYs[i],
                            rect.minX, rect.minY, rect.maxX, rect.maxY)) {

                        // i replaces this node's slot record, and -1 is pushed so the child's scan
                        // starts at slot 0.
                        nodeStack.push(node.tags[i]);
                        slotStack.pop();
                        slotStack.push(i);
                        slotStack.push(-1);
                        result = true;
                        shouldContinue = true;
                        break;
                    }
                }

                // No further containing child means this node is exhausted; popping it lets the
                // parent resume after it.
                if (!shouldContinue) {
                    nodeStack.pop();
                    slotStack.pop();
                }
            }
        }

        if (slot != -1) {
            // node is the leaf whose scan found slot.
            node.removeAt(slot);
            adjustTree(node);
            size--;
        }

        PointStore root;

        // While the root is internal with a single entry, its only child becomes the root and the
        // old root id is freed, so a height-3 tree whose root has one child drops to height 2.
        for (root = getNode(rootId); root.size == 1 && height > 1; root = getNode(rootId)) {
            freeIds.push(rootId);
            root.size = 0;
            rootId = root.tags[0];
            height--;
        }

        // An emptied index gets inverted root bounds, MAX_VALUE minima and MIN_VALUE maxima, so
        // the root covers nothing.
        if (size == 0) {
            root.minY = root.minX = Integer.MAX_VALUE;
            root.maxY = root.maxX = Integer.MIN_VALUE;
        }

        return slot != -1 || result;
    }
}
