#!/usr/bin/env python3
"""Stand-in for the servers the app talks to: its own counter/forecast
service, the weather service and the directions service.

Reached as the JVM's http proxy, so requests carry absolute URLs; it
dispatches on the URL's path and ignores the host. Answers are computed
from the request and from rain_cells.csv / stations.csv beside this file
(re-read on each request; edit them to change the weather).

Run: python3 stubs/services.py [port]   (default 8089, on 127.0.0.1)
"""
import csv
import json
import math
import os
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COUNTER_PATH_END = '/v1/addme'
FORECAST_PATH = '/v1/rain'
FORECAST_LAT, FORECAST_LON = 'lat', 'lon'
WEATHER_PATH = '/data/2.5/weather'
DIRECTIONS_PATH = '/maps/api/directions/json'

HERE = os.path.dirname(os.path.abspath(__file__))
RAIN_CELLS = os.path.join(HERE, 'rain_cells.csv')
STATIONS = os.path.join(HERE, 'stations.csv')
COUNTER = os.path.join(HERE, 'counter.json')
EARTH_M = 6371000.0
COMPASS = ['north', 'north-east', 'east', 'south-east',
           'south', 'south-west', 'west', 'north-west']
counter_lock = threading.Lock()


def read_rows(path):
    with open(path, newline='') as f:
        return list(csv.DictReader(f))


def distance_m(a, b):
    (la1, lo1), (la2, lo2) = [(math.radians(p[0]), math.radians(p[1]))
                              for p in (a, b)]
    h = (math.sin((la2 - la1) / 2) ** 2
         + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2)
    return 2 * EARTH_M * math.asin(math.sqrt(min(1.0, h)))


def bearing_deg(a, b):
    la1, la2 = math.radians(a[0]), math.radians(b[0])
    dlo = math.radians(b[1] - a[1])
    y = math.sin(dlo) * math.cos(la2)
    x = (math.cos(la1) * math.sin(la2)
         - math.sin(la1) * math.cos(la2) * math.cos(dlo))
    return math.degrees(math.atan2(y, x)) % 360


def along(a, b, f):
    """Point at fraction f of the great circle from a to b."""
    d = distance_m(a, b) / EARTH_M
    if d == 0:
        return a
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    p, q = math.sin((1 - f) * d) / math.sin(d), math.sin(f * d) / math.sin(d)
    x = p * math.cos(la1) * math.cos(lo1) + q * math.cos(la2) * math.cos(lo2)
    y = p * math.cos(la1) * math.sin(lo1) + q * math.cos(la2) * math.sin(lo2)
    z = p * math.sin(la1) + q * math.sin(la2)
    return (math.degrees(math.atan2(z, math.hypot(x, y))),
            math.degrees(math.atan2(y, x)))


def latlng(p):
    return {'lat': round(p[0], 6), 'lng': round(p[1], 6)}


def counter(form):
    device = form.get('deviceId', [''])[0]
    if not device:
        return {'error': True, 'error_msg': 'deviceId is missing'}
    with counter_lock:
        devices = {}
        if os.path.exists(COUNTER):
            with open(COUNTER) as f:
                devices = json.load(f)
        if device not in devices:
            devices[device] = len(devices) + 1
            with open(COUNTER, 'w') as f:
                json.dump(devices, f, indent=1)
    return {'error': False, 'downloader': devices[device]}


def forecast(q):
    point = (float(q[FORECAST_LAT][0]), float(q[FORECAST_LON][0]))
    cells = read_rows(RAIN_CELLS)
    now = datetime.now()
    lines = []
    for i in range(25):
        minute = i * 5
        value = 0
        for c in cells:
            near = distance_m(point, (float(c['lat']), float(c['lon']))) \
                <= float(c['radius_km']) * 1000
            if near and (float(c['start_minutes']) <= minute
                         < float(c['end_minutes'])):
                value = max(value, int(c['value']))
        at = now + timedelta(minutes=minute)
        lines.append('%03d|%s' % (min(value, 255), at.strftime('%H:%M')))
    return '\n'.join(lines) + '\n'


def weather(q):
    point = (float(q['lat'][0]), float(q['lon'][0]))
    s = min(read_rows(STATIONS), key=lambda r: distance_m(
        point, (float(r['lat']), float(r['lon']))))
    k = {key: round(float(s[key + '_c']) + 273.15, 2)
         for key in ('temp', 'temp_min', 'temp_max')}
    return {'wind': {'speed': float(s['wind_speed_ms']),
                     'deg': float(s['wind_deg'])}, 'main': k}


def place(q, key):
    try:
        lat, lng = (float(v) for v in q.get(key, [''])[0].split(','))
    except ValueError:
        return None
    return (lat, lng) if abs(lat) <= 90 and abs(lng) <= 180 else None


def directions(q):
    a, b = place(q, 'origin'), place(q, 'destination')
    if a is None or b is None:
        return {'status': 'NOT_FOUND', 'routes': []}
    total = distance_m(a, b)
    n = max(1, math.ceil(total / 1000))
    steps, prev = [], a
    for i in range(1, n + 1):
        end = along(a, b, i / n)
        length = distance_m(prev, end)
        heading = COMPASS[int((bearing_deg(prev, end) + 22.5) // 45) % 8]
        steps.append({
            'end_location': latlng(end),
            'distance': {'value': round(length)},
            'html_instructions': 'Head <b>%s</b> for %.1f km'
                                 % (heading, length / 1000)})
        prev = end
    leg = {'start_location': latlng(a), 'end_location': latlng(b),
           'distance': {'value': round(total)}, 'steps': steps}
    return {'status': 'OK', 'routes': [{'legs': [leg]}]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, kind='application/json'):
        if not isinstance(body, str):
            body = json.dumps(body)
        data = body.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        q = parse_qs(url.query)
        try:
            if url.path == FORECAST_PATH:
                return self.answer(forecast(q), 'text/plain')
            if url.path == WEATHER_PATH:
                return self.answer(weather(q))
            if url.path == DIRECTIONS_PATH:
                return self.answer(directions(q))
        except (KeyError, ValueError) as e:
            return self.send_error(400, 'bad request: %s' % e)
        self.send_error(404)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_qs(self.rfile.read(length).decode('utf-8'))
        if urlsplit(self.path).path.endswith(COUNTER_PATH_END):
            return self.answer(counter(form))
        self.send_error(404)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print('stand-in services on 127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
