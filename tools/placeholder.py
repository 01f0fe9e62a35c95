#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (a filled rectangle, or a disc with "round").
usage: placeholder.py OUT.png RRGGBB [SIZE] [round]"""
import struct, sys, zlib

def png(path, rgb, size=48, round_=False):
    r, g, b = bytes.fromhex(rgb)
    rows = []
    c = (size - 1) / 2
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = not round_ or (x - c) ** 2 + (y - c) ** 2 <= c * c
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
    data += chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

if __name__ == '__main__':
    a = sys.argv[1:]
    png(a[0], a[1], int(a[2]) if len(a) > 2 else 48, 'round' in a[3:])
