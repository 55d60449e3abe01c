#!/usr/bin/env python3
"""Makes a folder of short tagged songs for the start command (StartApp).

usage: python3 tools/make_sample_music.py DIR [SECONDS]

Each song is a WAV tone (ARTIST/ALBUM/NN TITLE.wav) with an ID3v2.3 tag in an "id3 " chunk, as
jaudiotagger reads it: title, artist, album, genre, track, year and a plain-coloured PNG cover.
"""
import math
import os
import struct
import sys
import wave
import zlib

SONGS = [
    # title, artist, album, genre, track, year, tone Hz, cover RGB
    ("Morning Light", "The Sample Band", "First Album", "Rock", 1, 2019, 432, (200, 60, 40)),
    ("Second Wind", "The Sample Band", "First Album", "Rock", 2, 2019, 440, (200, 60, 40)),
    ("Blue Hour", "Quiet Keys", "Night Pieces", "Jazz", 1, 2021, 528, (40, 70, 190)),
    ("Slow River", "Quiet Keys", "Night Pieces", "Jazz", 2, 2021, 396, (40, 70, 190)),
    ("Open Road", "Field Notes", "Travels", "Folk", 1, 2020, 417, (60, 160, 80)),
]


def png(rgb, size=64):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def id3(title, artist, album, genre, track, year, cover):
    def frame(fid, data):
        return fid.encode() + struct.pack(">I", len(data)) + b"\x00\x00" + data

    def text(fid, value):
        return frame(fid, b"\x00" + str(value).encode("latin-1"))

    body = (text("TIT2", title) + text("TPE1", artist) + text("TALB", album) + text("TCON", genre)
            + text("TRCK", track) + text("TYER", year) + frame("APIC", b"\x00image/png\x00\x03\x00" + cover))
    size = len(body)
    return b"ID3\x03\x00\x00" + bytes([(size >> 21) & 0x7F, (size >> 14) & 0x7F, (size >> 7) & 0x7F, size & 0x7F]) + body


def main():
    folder = sys.argv[1]
    seconds = float(sys.argv[2]) if len(sys.argv) > 2 else 10
    rate = 22050
    for title, artist, album, genre, track, year, hz, rgb in SONGS:
        path = os.path.join(folder, artist, album, "%02d %s.wav" % (track, title))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with wave.open(path, "wb") as w:
            w.setnchannels(1)
            w.setsampwidth(2)
            w.setframerate(rate)
            w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * hz * i / rate)))
                                   for i in range(int(rate * seconds))))
        tag = id3(title, artist, album, genre, track, year, png(rgb))
        with open(path, "r+b") as f:
            # the tag goes in a chunk of its own after the sound, and the RIFF size grows to hold it
            f.seek(0, 2)
            f.write(b"id3 " + struct.pack("<I", len(tag)) + tag + (b"\x00" if len(tag) % 2 else b""))
            f.seek(4)
            f.write(struct.pack("<I", os.path.getsize(path) - 8))
        print(path)


if __name__ == "__main__":
    main()
