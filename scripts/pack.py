#!/usr/bin/env python3
"""Packs pack/<folder>/<name> into the raw resource that ResMgr reads.

Usage: pack.py <pack-dir> <out-file>
Layout: int32 LE count; per entry folder[32], name[32] (UTF-8, NUL-padded), length, offset
(int32 LE, offset from the file start); then the data.
Order: entries sorted by folder, then by name (byte order); listing order is this order, so
each folder's "none" item is named to sort first (00_None.png, brow_00.png, ...).
A directory item (facial_model/venus_reg.clm) is stored as a zip of its files, with no
directory entries.
"""
import io, os, struct, sys, zipfile

def data(path):
    if not os.path.isdir(path):
        return open(path, 'rb').read()
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for n in sorted(os.listdir(path)):
            z.writestr(zipfile.ZipInfo(n, (1980, 1, 1, 0, 0, 0)), open(os.path.join(path, n), 'rb').read())
    return buf.getvalue()

src, out = sys.argv[1], sys.argv[2]
items = [(f, n) for f in sorted(os.listdir(src)) for n in sorted(os.listdir(os.path.join(src, f)))]
blobs = [data(os.path.join(src, f, n)) for f, n in items]
head, offset = struct.pack('<i', len(items)), 4 + 72 * len(items)
for (f, n), b in zip(items, blobs):
    head += f.encode().ljust(32, b'\0') + n.encode().ljust(32, b'\0') + struct.pack('<ii', len(b), offset)
    offset += len(b)
with open(out, 'wb') as o:
    o.write(head + b''.join(blobs))
