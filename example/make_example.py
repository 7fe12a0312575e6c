#!/usr/bin/env python3
"""Writes the example's input files and the tests' input files.

    python3 example/make_example.py

example/: app.elf (the application), module.elf (an additional module), heap.hex (the Intel HEX
dump of the heap) and headers.txt (object headers to validate). src/test/resources/: fixture.elf
(an ELF32 object with relocations and a group) and three variants of heap.hex: dangling.hex (a
reference into the heap where no object is, and one outside the heap), fault.hex (an object whose
class word points at no memory) and short.hex (a dump that stops before the heap end), and
big-endian/: the example's app.elf, module.elf and heap.hex for a big-endian device.
The layout of the heap and of the .soar type table is described in the stand-ins' top comments.
"""
import os
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
# The byte order of the files: "<" little-endian, ">" big-endian.
ORDER = "<"


def elf32(sections, symbols=(), loads=(), etype=2):
    """sections: dicts with name, type, flags, addr, data, link (a name), info (int or a name),
    entsize. symbols: (name, value, size, info, section name or index). loads: lists of section
    names that one PT_LOAD segment each covers. In the byte order ORDER, machine 40 (ARM)."""
    sections = [dict(s) for s in sections]
    if symbols:
        strtab = b"\0"
        entries = [struct.pack(ORDER + "IIIBBH", 0, 0, 0, 0, 0, 0)]
        names = [s["name"] for s in sections] + [".symtab", ".strtab", ".shstrtab"]
        for name, value, size, info, shndx in symbols:
            index = names.index(shndx) + 1 if isinstance(shndx, str) else shndx
            entries.append(struct.pack(ORDER + "IIIBBH", len(strtab), value & 0xFFFFFFFF, size, info, 0, index))
            strtab += name.encode() + b"\0"
        sections.append(dict(name=".symtab", type=2, data=b"".join(entries), link=".strtab", info=1, entsize=16))
        sections.append(dict(name=".strtab", type=3, data=strtab))
    shstrtab = b"\0"
    for s in sections:
        s["name_offset"] = len(shstrtab)
        shstrtab += s["name"].encode() + b"\0"
    sections.append(dict(name=".shstrtab", type=3, name_offset=len(shstrtab), data=shstrtab + b".shstrtab\0"))
    names = [s["name"] for s in sections]
    offset = 52 + 32 * len(loads)
    for s in sections:
        offset = (offset + 3) & ~3
        s["offset"] = offset
        offset += len(s["data"])
    shoff = (offset + 3) & ~3
    index = lambda ref: names.index(ref) + 1 if isinstance(ref, str) else (ref or 0)
    out = bytearray(struct.pack(ORDER + "4sBBBBB7sHHIIIIIHHHHHH", b"\x7fELF", 1, 1 if ORDER == "<" else 2, 1, 0, 0, b"", etype, 40, 1, 0,
                                52 if loads else 0, shoff, 0, 52, 32, len(loads), 40, len(sections) + 1,
                                len(sections)))
    for load in loads:
        first, last = sections[names.index(load[0])], sections[names.index(load[-1])]
        size = last["offset"] + len(last["data"]) - first["offset"]
        out += struct.pack(ORDER + "IIIIIIII", 1, first["offset"], first.get("addr", 0), first.get("addr", 0), size, size, 5, 4)
    for s in sections:
        out += b"\0" * (s["offset"] - len(out)) + s["data"]
    out += b"\0" * (shoff - len(out)) + b"\0" * 40
    for s in sections:
        out += struct.pack(ORDER + "IIIIIIIIII", s["name_offset"], s["type"], s.get("flags", 0), s.get("addr", 0),
                           s["offset"], len(s["data"]), index(s.get("link")), index(s.get("info")), 4,
                           s.get("entsize", 0))
    return bytes(out)


def words(*values):
    return b"".join(struct.pack(ORDER + "I", v & 0xFFFFFFFF) for v in values)


def intel_hex(base, data):
    lines = [":02000004%04X" % (base >> 16)]
    for at in range(0, len(data), 16):
        chunk = data[at:at + 16]
        record = bytes([len(chunk), ((base + at) >> 8) & 0xFF, (base + at) & 0xFF, 0]) + chunk
        lines.append(":" + record.hex().upper() + "%02X" % (-sum(record) & 0xFF))
    lines.append(":00000001FF")
    return "\n".join(lines) + "\n"


def write(path, content):
    with open(os.path.join(ROOT, path), "wb") as f:
        f.write(content if isinstance(content, bytes) else content.encode())


# The application: class objects at 0x00010000 (class, owner, hash, kind, size / element).
CLASS, MODULE = 0x10014, 0x1008C
OBJECT, STRING, CHARS, SAMPLE, INTS, OBJECTS = 0x10000, 0x10028, 0x1003C, 0x10050, 0x10064, 0x10078
SOAR = b"""type Ljava/lang/Object; 0x00010000 -
method 101 hashCode
type Ljava/lang/Class; 0x00010014 Ljava/lang/Object;
type Ljava/lang/String; 0x00010028 Ljava/lang/Object;
field offset I 0
field count I 1
type [C 0x0001003C Ljava/lang/Object;
type Lcom/example/Sample; 0x00010050 Ljava/lang/Object;
field i I 0
field l J 1
field z Z 3
field f F 4
field d D 5
field name L 7
field items L 8
type [I 0x00010064 Ljava/lang/Object;
type [Ljava/lang/Object; 0x00010078 Ljava/lang/Object;
"""
HEAP, HEAP_END = 0x20000000, 0x20000100
# The module: its class at 0x00030000, owned by the module at 0x00030014.
PLUGIN, PLUGIN_MODULE = 0x30000, 0x30014


def application():
    classes = (words(CLASS, MODULE, 1, 0, 12) + words(CLASS, MODULE, 2, 0, 20) + words(CLASS, MODULE, 3, 0, 32)
               + words(CLASS, MODULE, 4, 2, 3) + words(CLASS, MODULE, 5, 0, 48) + words(CLASS, MODULE, 6, 2, 4)
               + words(CLASS, MODULE, 7, 1, OBJECT) + words(0))
    return elf32(
        [dict(name=".classes", type=1, flags=2, addr=0x10000, data=classes), dict(name=".soar", type=1, data=SOAR)],
        [("_java_heap_start", HEAP, 0, 0x10, 0xFFF1), ("_java_heap_end", HEAP_END, 0, 0x10, 0xFFF1),
         ("_java_classes", 0x10000, len(classes), 0x11, ".classes")],
        [[".classes"]])


def module():
    return elf32(
        [dict(name=".classes", type=1, flags=2, addr=PLUGIN, data=words(CLASS, PLUGIN_MODULE, 8, 0, 20, 0)),
         dict(name=".soar", type=1, data=b"type Lcom/example/Plugin; 0x00030000 Ljava/lang/Object;\n"
                                         b"field count I 0\nfield next L 1\n")],
        loads=[[".classes"]])


def heap(name=HEAP, items=HEAP + 0x68, free=0):
    data = (words(STRING, MODULE, 0x1111, 0, 3, 0, 0, HEAP + 0x20)  # "Hi!": offset, count, chars
            + words(CHARS, MODULE, 0x2222, 3) + "Hi!".encode("utf-16-le" if ORDER == "<" else "utf-16-be")
            + b"\0\0" + words(SAMPLE, MODULE, 0x3333, 42) + struct.pack(ORDER + "qIfd", -5, 1, 1.5, 2.25)
            + words(name, items)
            + words(OBJECTS, MODULE, 0x4444, 2, HEAP, 0)
            + words(INTS, MODULE, 0x5555, 2, 7, -1)
            + words(PLUGIN, PLUGIN_MODULE, 0x6666, 5, 0)
            + words(free))
    return data + b"\0" * (HEAP_END - HEAP - len(data))


write("example/app.elf", application())
write("example/module.elf", module())
write("example/heap.hex", intel_hex(HEAP, heap()))
write("example/headers.txt", "0x%08x\n0x12345678\n" % SAMPLE)
write("src/test/resources/dangling.hex", intel_hex(HEAP, heap(name=HEAP + 0xC0, items=0x40000000)))
write("src/test/resources/fault.hex", intel_hex(HEAP, heap(free=0x12345678)))
write("src/test/resources/short.hex", intel_hex(HEAP, heap()[:0x80]))

# An ELF32 relocatable file: .text and .data in one segment, relocations of .text, a group.
write("src/test/resources/fixture.elf", elf32(
    [dict(name=".text", type=1, flags=6, addr=0x8000, data=words(0xE1A00000, 0xEAFFFFFE)),
     dict(name=".data", type=1, flags=3, addr=0x9000, data=words(1, 2)),
     dict(name=".rel.text", type=9, data=words(4, (2 << 8) | 2, 0, (3 << 8) | 28), link=".symtab", info=".text",
          entsize=8),
     dict(name=".group", type=17, data=words(1, 1, 2), link=".symtab", info=3, entsize=4)],
    [("start", 0x8000, 8, 0x12, ".text"), ("table", 0x9000, 8, 0x11, ".data"), ("high", 0xFFFFFFF0, 0, 0x10, 0xFFF1)],
    [[".text", ".data"]], etype=1))

# The same example on a big-endian device.
ORDER = ">"
write("src/test/resources/big-endian/app.elf", application())
write("src/test/resources/big-endian/module.elf", module())
write("src/test/resources/big-endian/heap.hex", intel_hex(HEAP, heap()))
